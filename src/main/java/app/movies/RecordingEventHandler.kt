package app.movies

import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.RecordingResultCallback
import io.reactivex.rxjava3.functions.Consumer

/**
 * Follows the recording changes for the TV movie recording details screen: after each change the
 * recording shown is loaded again, so its status and buttons follow it. Changes that arrive while
 * the screen has no view are ignored (onResume reloads it). The delete and stop buttons report their
 * results here too, with the same effect.
 */
class RecordingEventHandler(val fragment: MovieRecordingDetailsFragment) : Consumer<QuotaChange>, RecordingResultCallback {

    override fun accept(change: QuotaChange) {
        if (fragment.isAdded && fragment.view != null) {
            fragment.refreshRecording()
        }
    }

    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        if (fragment.isAdded && fragment.view != null) {
            fragment.refreshRecording()
        }
    }
}
