package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.vending.VendingManager
import storage.KeyValueStore

/**
 * The login sequence's purchases step: refreshes the signed-in user's purchases. With background
 * vending the refresh runs on and the step completes at once; otherwise the step waits for it. A
 * failed refresh still completes the step (the purchases stay as they were), and a signed-out
 * user or a vending client without a refresher skips it.
 */
class EpgController(
    private val backgroundVending: Boolean,
    private val authController: AuthController,
    private val profileManager: ProfileManager,
    private val vendingManager: VendingManager,
    localStore: KeyValueStore,
    context: Context
) : SequencerTask(context) {

    override fun execute() {
        val refresher = vendingManager.refresher
        if (refresher == null || !authController.isLoggedIn()) {
            taskComplete()
            return
        }
        // The signed-in user's purchases are the ones refreshed, by the user's billing id: the active
        // profile's (ProfileManager.externalUserId), else the one the sign-in gave.
        val userId = profileManager.externalUserId.takeUnless { it.isNullOrEmpty() }
            ?: authController.authInfo?.idmCredentialInfo?.userId
        if (!userId.isNullOrEmpty()) vendingManager.switchToUser(context.applicationContext as AppManager, userId, authController)
        val refresh = refresher.refreshSubscriptions()
        if (backgroundVending) {
            refresh.subscribe({ }, { logFailure(it) })
            taskComplete()
        } else {
            refresh.subscribe({ taskComplete() }, { logFailure(it); taskComplete() })
        }
    }

    private fun logFailure(error: Throwable) {
        AppLogger.getInstance().error("LoginSequence", "Purchases refresh failed for profile {}: {}", profileManager.activeProfileId, error)
    }
}
