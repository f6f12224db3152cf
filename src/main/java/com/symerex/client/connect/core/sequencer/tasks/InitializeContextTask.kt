package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.vending.VendingManager

/**
 * Hands the application context to the parts that keep one for later work (purchases), then
 * completes.
 */
class InitializeContextTask(context: Context) : SequencerTask(context) {
    override fun execute() {
        VendingManager.getInstance().context = context.applicationContext
        taskComplete()
    }
}
