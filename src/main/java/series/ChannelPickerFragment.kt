package series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.recording.PostRollOptionsView
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsListener
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.mobile.R

/**
 * The extra-time choice of the phone's series recording dialog (app.ui.recording.SeriesRecordingFragment): the
 * post-roll durations to pick from ([postRollSettings]); a pick becomes the series' post-roll duration in [options]
 * and the dialog goes back to its options ([listener]). All three are set before it is shown.
 */
class ChannelPickerFragment : Fragment() {

    lateinit var postRollSettings: PostRollSettingsModel
    lateinit var options: SeriesRecordingOptions
    lateinit var listener: SeriesOptionsListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.extra_time_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val optionsView = PostRollOptionsView(view as ViewGroup, object : PostRollOptionsView.PostRollOptionsListener {
            override fun onOptionChanged() {
                options.options.postRollDuration = postRollSettings.selectedPostRoll
            }

            override fun close() {
                listener.showOptions()
            }
        })
        optionsView.bindModel(postRollSettings)
    }
}
