/*
 * Makes sure the playback instructions are loaded, but only for lineups containing "bte2". It
 * fetches them through the shared deeplink handler and then checks the handler's loaded flag.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import app.lineup.LineupUtils
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.data.OTTInstructions

class LoadOTTInstructionsTask(
    context: Context,
    val ottDeeplinkHandler: OTTDeeplinkHandler
) : SequencerTask(
    context
) {
    override fun execute() {
        ottDeeplinkHandler.fetchPlaybackInstructions().subscribe(
            {
                // A fetch that finishes without error can still leave the handler unloaded, and
                // that counts as a failure.
                if (!ottDeeplinkHandler.loaded) {
                    taskError(Exception("Failed to initialized OTT Instructions"))
                } else {
                    taskComplete()
                }
            },
            { error -> taskError(error) }
        )
    }

    /**
     * The task is skipped if the lineup lacks "bte2" or the handler is already loaded.
     */
    override fun isCompleted(): Boolean {
        // Skip if not bte2 or initialized
        return !LineupUtils.getLineupIfSuperAggregated().contains("bte2") || ottDeeplinkHandler.loaded
    }
}
