package app.movies

import com.symerex.client.connect.core.recording.QuotaChange
import io.reactivex.rxjava3.functions.Consumer

/**
 * Follows the recording changes for the TV movie recording details screen: after each change the
 * recording shown is loaded again, so its status and buttons follow it. Changes that arrive while
 * the screen has no view are ignored (onResume reloads it).
 */
class RecordingEventHandler(val fragment: MovieRecordingDetailsFragment) : Consumer<QuotaChange> {

    override fun accept(change: QuotaChange) {
        if (fragment.isAdded && fragment.view != null) {
            fragment.refreshRecording()
        }
    }
}
