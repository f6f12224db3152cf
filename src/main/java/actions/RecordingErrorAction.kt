package actions

import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingActionHandler
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when the error alert of a failed recording action is dismissed. Kind 3 (a post-roll
 * duration update that failed): the callback hears that nothing changed.
 */
class RecordingErrorAction(
    private val kind: Int,
    private val handler: RecordingActionHandler,
    private val callback: com.symerex.client.connect.core.recording.RecordingResultCallback?,
) : Action {
    override fun run() {
        when (kind) {
            3 -> {
                handler.presenter?.hideLoading()
                RecordingActionBase.notifyCancelled(callback)
            }
            else -> throw IllegalArgumentException("RecordingErrorAction kind $kind has no action")
        }
    }
}
