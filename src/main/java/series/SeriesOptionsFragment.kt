package series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.recording.seriesoptions.SeriesChannelSelector
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.mobile.R

/**
 * The channel choice of the phone's series recording dialog (app.ui.recording.SeriesRecordingFragment): the series'
 * channels to pick from, with save and back, as SeriesChannelSelector binds them to [options] through [presenter].
 * Both are set before it is shown.
 */
class SeriesOptionsFragment : Fragment() {

    lateinit var options: SeriesRecordingOptions
    lateinit var presenter: SeriesOptionsPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.d_3_series_channel_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SeriesChannelSelector(view as ViewGroup).bind(options, presenter)
    }
}
