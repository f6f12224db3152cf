package alerts

import alert.ErrorAlert
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.ui.alert.ErrorType

/**
 * What happens when a "subscription required" alert of a recording action is dismissed. Kind 8
 * (a post-roll duration update the account's subscription does not allow): the screen stops
 * waiting and the callback hears that the action did not go through.
 */
class SubscriptionAlertAction(
    private val kind: Int,
    private val presenter: RecordingActionBase,
    private val callback: RecordingResultCallback?,
) : ErrorAlert.ErrorListener {
    override fun onErrorDismissed(errorType: ErrorType) {
        when (kind) {
            8 -> {
                presenter.hideLoading()
                callback?.onResult(0, errorType.name, false)
            }
            else -> throw IllegalArgumentException("SubscriptionAlertAction kind $kind has no alert")
        }
    }
}
