package callbacks

import app.movies.MovieRecordingDetailsFragment
import com.symerex.client.connect.core.recording.RetryCallback

/**
 * Run by the TV movie recording details screen's delete button once the recording is deleted
 * (kind 9): the screen it showed is gone, so the screen refreshes the one under it and closes.
 */
class DeleteCallback(val fragment: MovieRecordingDetailsFragment, val kind: Int) : RetryCallback {

    override fun onRetry() {
        fragment.onRefresh()
    }
}
