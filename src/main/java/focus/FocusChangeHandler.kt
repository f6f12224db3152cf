package focus

import android.view.View
import app.movies.MovieRecordingDetailsFragment
import com.symerex.client.connect.core.recording.RecordingUtils

/**
 * Focus listener of the TV movie recording details screen's manage-recording button (kind 1): the
 * recording's status line is shown while the button has focus, when the recording has a status to
 * show.
 */
class FocusChangeHandler(val fragment: MovieRecordingDetailsFragment, val kind: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val status = fragment.statusTextView ?: return
        val recording = fragment.contentData?.recording
        status.visibility = if (hasFocus && RecordingUtils.shouldShowStatus(recording)) View.VISIBLE else View.GONE
    }
}
