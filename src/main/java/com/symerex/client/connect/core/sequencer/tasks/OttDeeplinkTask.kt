/*
 * Runs the OTT deeplink handler's playback-instruction fetch as a startup step. Success goes to a
 * DeferredRunnable built around this task, and failure ends the step through taskError.
 * isCompleted returns true in three cases: off Android TV, when the lineup has no bte2 entry and
 * HPT is disabled, or once the handler reports loaded.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import app.browse.DeferredRunnable
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer
import app.lineup.LineupUtils

class OttDeeplinkTask(context: Context, val ottDeeplinkHandler: OTTDeeplinkHandler) :
    SequencerTask(
        context
    ) {

    @SuppressLint("CheckResult")
    override fun execute() {
        val handlerFetchPlaybackInstructionsCompletable: Completable =
            ottDeeplinkHandler.fetchPlaybackInstructions()
        val taskRunnable = DeferredRunnable(this, 16)
        val consumer2 = Consumer<Throwable> {
            taskError(it)
        }
        // The returned Disposable is dropped, which is what the CheckResult suppression on execute
        // covers.
        handlerFetchPlaybackInstructionsCompletable.subscribe(taskRunnable, consumer2);
    }

    override fun isCompleted(): Boolean {
        if (ClientUtils.isNotAndroidTv()) {
            return true
        }
        val lineup = LineupUtils.getLineupIfSuperAggregated()
        val containsBte2MapNull =
            lineup.contains("bte2") || ClientUtils.isHptEnabled()
        return !containsBte2MapNull || ottDeeplinkHandler.loaded
    }
}
