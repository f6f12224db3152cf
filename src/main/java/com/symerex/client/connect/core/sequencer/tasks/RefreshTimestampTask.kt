package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.browse.DeferredRunnable
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer

/**
 * A refresh step that records when a refresh last finished: [refresh] runs, then DeferredRunnable
 * kind 15 stores the time in [lastRunTime] and completes the step. A failed refresh fails it.
 */
class RefreshTimestampTask(context: Context?, private val refresh: Completable) : SequencerTask(context) {

    override fun execute() {
        refresh.subscribe(DeferredRunnable(this, 15), Consumer { error -> taskError(error) })
    }

    companion object {
        /** When a refresh last finished (ms since the epoch), shared by all instances; 0 before the first. */
        @JvmStatic
        @Volatile
        var lastRunTime = 0L
    }
}
