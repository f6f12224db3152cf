/*
 * Dialog fragment that shows the series channel selector. The caller must assign
 * seriesRecordingModel and actionPresenter before the fragment is created, since both are
 * lateinit. onCreate copies the model's options, and onViewCreated binds a SeriesChannelSelector
 * over the inflated root with those options and the presenter. onResume reports the model's
 * content data to the logger.
 */
package app.recording.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.screens.BaseTvDialogFragment
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.SeriesOptionsHolder
import com.symerex.client.connect.core.recording.seriesoptions.SeriesChannelSelector
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter

class SeriesActionsChannelFragment : BaseTvDialogFragment() {
    lateinit var seriesRecordingModel: SeriesOptionsHolder
    lateinit var optionsModel: SeriesRecordingOptions
    lateinit var actionPresenter: SeriesOptionsPresenter

    override fun getTitle(): String {

        return "Series Recording Actions/Channel List"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        optionsModel = seriesRecordingModel.options
    }

    override fun onCreateView(
        inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.d_3_series_channel_selector, root, false)
    }

    override fun onResume() {

        // Series data is reported before super.onResume runs.
        AppLogger.getInstance().contentInfo.updateSeriesData(seriesRecordingModel.contentData)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // The layout's root view must be a ViewGroup for this cast to succeed.
        SeriesChannelSelector(view as ViewGroup).bind(optionsModel, actionPresenter)
    }

    /** The series options screen's channel picker callback (RecordOptionsFragment.showActionsChannelDialog sets it). */
    var listener: RecordOptionsFragment.ChannelPickerCallback? = null
}
