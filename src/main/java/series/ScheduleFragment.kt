/*
 * Inflates the series schedule layout and keeps its views, then exposes them to a
 * SeriesRecordingBinder through the SeriesRecordingView properties and setters. onCreateView must
 * run first, because every view field and getter depends on it. onViewCreated then hands this
 * fragment, the model and the presenter to the binder, which refreshes the view. The model and
 * presenter must be assigned by the caller before that point.
 */
package series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.recording.SeriesOptionsHolder
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingBinder
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingView
import com.symerex.client.connect.mobile.R

/**
 * The first screen of the phone's series recording dialog (app.ui.recording.SeriesRecordingFragment): the series'
 * recording options (repeats, channels, extra time, keep at most) with save and cancel, as SeriesRecordingBinder
 * fills and wires them through [presenter]. [seriesRecordingModel] and [presenter] are set before it is shown.
 */
class ScheduleFragment : Fragment(), SeriesRecordingView {

    /**
     * Both are lateinit, so reading either one in onViewCreated before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var seriesRecordingModel: SeriesOptionsHolder
    lateinit var presenter: SeriesOptionsPresenter

    /**
     * These views are assigned only in onCreateView. Any getter or setter below that is called
     * earlier throws, and the views stay tied to the latest inflated layout.
     */
    private lateinit var titleView: TextView
    private lateinit var repeatView: Button
    private lateinit var channelsView: Button
    private lateinit var postRollView: TextView
    private lateinit var keepAtMostView: Button
    private lateinit var keepAtMostRow: View
    private lateinit var save: View
    private lateinit var cancel: View

    /**
     * The header and getDescriptionView both return the same title view.
     */
    override val headerView: View?
        get() = titleView
    override val saveButton: View
        get() = save
    override val cancelButton: View?
        get() = cancel
    override val repeatButton: View
        get() = repeatView
    override val channelsButton: View
        get() = channelsView
    override val keepAtMostButton: View
        get() = keepAtMostView
    /**
     * This is the whole keep-at-most row, not just its button, so the binder gets the container
     * separately from keepAtMostButton.
     */
    override val keepAtMostContainer: View
        get() = keepAtMostRow

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_series_schedule, container, false)
        titleView = v.findViewById(R.id.series_schedule_title)
        repeatView = v.findViewById(R.id.series_schedule_repeat)
        channelsView = v.findViewById(R.id.series_schedule_channels)
        postRollView = v.findViewById(R.id.series_schedule_post_roll)
        keepAtMostView = v.findViewById(R.id.series_schedule_keep)
        keepAtMostRow = v.findViewById(R.id.series_schedule_keep_container)
        save = v.findViewById(R.id.series_schedule_save)
        cancel = v.findViewById(R.id.series_schedule_cancel)
        return v
    }

    /**
     * A new binder is made each time the view is created. It is bound to this fragment first, and
     * then updateView refreshes the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binder = SeriesRecordingBinder()
        binder.bind(this, seriesRecordingModel, presenter)
        binder.updateView()
    }

    override fun setTitle(title: String) {
        titleView.text = title
    }

    override fun setRepeatText(text: String, contentDescription: String) {
        repeatView.text = text
        repeatView.contentDescription = contentDescription
    }

    override fun setChannelsText(text: String, contentDescription: String) {
        channelsView.text = text
        channelsView.contentDescription = contentDescription
    }

    /**
     * The post-roll view is a TextView, not a button, and the binder gets no property for it. It
     * only receives text and a content description.
     */
    override fun setPostRollText(text: String, contentDescription: String) {
        postRollView.text = text
        postRollView.contentDescription = contentDescription
    }

    /**
     * Unlike the other setters, this one sets no content description.
     */
    override fun setKeepAtMostText(text: String) {
        keepAtMostView.text = text
    }

    override fun getDescriptionView(): View = titleView
}
