package com.symerex.client.connect.core.sequencer.tasks

import app.dispatch4.DispatchRunnable
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer

/**
 * A step whose work is built only when the sequence reaches it: [work] makes the Completable on
 * each run, and the step completes with it (DispatchRunnable kind 12) or fails with its error.
 */
class DeferredTask(private val work: () -> Completable) : SequencerTask() {

    override fun execute() {
        Completable.defer { work() }.subscribe(DispatchRunnable(this, 12), Consumer { error -> taskError(error) })
    }
}
