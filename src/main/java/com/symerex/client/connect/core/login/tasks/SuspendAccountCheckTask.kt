/*
 * Gates a sequencer step on the profile's suspension flag. A suspended account is logged, an auth
 * error alert of the SUSPENDED kind is shown, and the task fails with AccountSuspendedException
 * once the alert's callback runs. An active account completes the task at once.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils

class SuspendAccountCheckTask(context: Context, private val profileManager: ProfileManager) : SequencerTask(context) {
    override fun execute() {
        if (profileManager.isAccountSuspended) {
            AppLogger.getInstance().log(TAG, "Account is suspended")
            val alertGenerator = MobiAuthErrorAlertGenerator(
                errorType = MobiAuthErrorAlertGenerator.ErrorType.SUSPENDED
            )
            // The failure is reported only from inside the alert's callback, so a suspended
            // account leaves the task without an outcome until ClientUtils invokes that callback.
            ClientUtils.showAuthErrorAlert(alertGenerator) {
                taskError(
                    AccountSuspendedException(
                        "Account is suspended"
                    )
                )
            }
        } else {
            taskComplete()
        }
    }

    /**
     * This returns false unconditionally. The task's result comes only from the taskComplete or
     * taskError calls in execute, or from handleErrorDismissed.
     */
    override fun isCompleted(): Boolean {
        return false
    }

    companion object {
        const val TAG = "SuspendAccountCheckTask"

        /** The suspended-account alert was dismissed (app.browse.CallbackDispatcher.onErrorDismissed): the task fails. */
        @JvmStatic
        fun handleErrorDismissed(task: SuspendAccountCheckTask, errorType: ErrorType?) {
            task.taskError(AccountSuspendedException("Account is suspended"))
        }
    }
}
