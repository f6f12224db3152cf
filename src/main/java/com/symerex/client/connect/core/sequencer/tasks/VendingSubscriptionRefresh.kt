/*
 * Refreshes vending subscriptions and completes the task on success and on error alike. An error
 * is only logged, so startup continues without fresh subscriptions.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.vending.VendingManager

class VendingSubscriptionRefresh(
    private val vendingManager: VendingManager, private val loginController: LoginController,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        vendingManager.refresher!!.refreshSubscriptions().subscribe({ taskComplete() },
            { throwable: Throwable? ->
                AppLogger.getInstance()
                    .error("Startup Sequence", "Failed to refresh subscriptions. Fail Opened.")
                // Completing on failure is what lets the sequence go on after the error is logged.
                taskComplete()
            }
        )
    }

    override fun isCompleted(): Boolean {
            val state = vendingManager.state
            // The refresh is needed only when all three hold: a sync is pending, the state is not
            // anonymous, and the user is logged in. For example, needsSync true, anonymous false
            // and LoggedIn gives false, so the task runs.
            return !state.needsSync || state.anonymous || loginController.loginStatus !== LoginStatus.LoggedIn
        }
}
