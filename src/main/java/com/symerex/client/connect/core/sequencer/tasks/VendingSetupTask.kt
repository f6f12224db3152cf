package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.disk.LocalizedStrings
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.vending.VendingManager

/**
 * Sets up purchases: the vending manager gets the backend API it asks for offers and
 * subscriptions, then the task completes.
 */
class VendingSetupTask(
    private val vendingManager: VendingManager,
    private val strings: LocalizedStrings,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        vendingManager.api = AppManager.dependencies.getRestConnector().coreServices
        taskComplete()
    }
}
