package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.disk.LocalizedStrings
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.vending.VendingManager

/**
 * The logout step of vending: the signed-out user's purchases are no longer offered, so the
 * vending manager switches to the anonymous user (its next refresh loads what an anonymous user
 * may watch). [strings] are the texts the logout sequence hands every step.
 */
class VendingCleanupTask(
    private val vendingManager: VendingManager,
    strings: LocalizedStrings,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        AppLogger.getInstance().info("VendingManager", "Logout: switching vending to the anonymous user")
        vendingManager.switchToAnonymous()
        taskComplete()
    }
}
