package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.RefreshListener
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.OttUtils
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.data.OTTInstructions

/**
 * Runs only for OTT sources containing "bte2"; isCompleted skips it otherwise or once the handler
 * is initialized.
 */
class LoadOTTInstructionsTask(
    context: Context,
    val ottDeeplinkHandler: OTTDeeplinkHandler
) : SequencerTask(
    context
) {
    override fun execute() {
        ottDeeplinkHandler.loadInstructions().p(
            Refresher({ ottInstructions: OTTInstructions? ->
                if (!ottDeeplinkHandler.isInitialized) {
                    taskError(Exception("Failed to initialized OTT Instructions"))
                    return@Refresher
                }
                taskComplete()
            }, 3),
            RefreshListener(this, 13)
        )
    }

    override fun isCompleted(): Boolean {
        // Skip if not bte2 or initialized
        return !OttUtils.currentOttSource().contains("bte2") || ottDeeplinkHandler.isInitialized
    }
}
