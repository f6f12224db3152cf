/*
 * Loads the OTT app provider list and decides whether startup may continue. A successful load that
 * leaves the provider ready completes the task. A failed load, or one that leaves the provider not
 * ready, goes through checkForDataError.
 */
package com.symerex.client.connect.core.sequencer.tasks

import app.error.ErrorDialog
import app.lineup.LineupUtils
import android.content.Context
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType

/**
 * A [SequencerTask] in charge of loading the list of available OTT app providers.
 */
class InitOttProviderListTask(
    context: Context,
    val ottAppProvider: OttAppProvider
) : SequencerTask(context) {

    override fun execute() {
        ottAppProvider.loadProvidersList().subscribe(
            {
                if (!ottAppProvider.isReady) {
                    checkForDataError()
                } else {
                    taskComplete()
                }
            },
            { checkForDataError() })
    }

    override fun isCompleted(): Boolean {
        return ottAppProvider.isReady
    }

    private fun checkForDataError() {
        // Only a super-aggregated lineup containing "bte2" shows a data error dialog, whose
        // dismissal does nothing, so the task stays uncompleted; any other lineup completes the
        // task despite the missing data.
        if (LineupUtils.getLineupIfSuperAggregated().contains("bte2")) {
            val alertBuilder = ErrorDialog.Builder(ErrorType.DATA_ERROR)
            alertBuilder.prepare()
            alertBuilder.dismissAction = {}
            alertBuilder.show()
        } else {
            taskComplete()
        }
    }
}
