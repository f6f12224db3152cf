package com.symerex.client.connect.core.sequencer.task

import app.dispatch4.DispatchRunnable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer

/**
 * A step that holds its sequence until [signal] completes (DispatchRunnable kind 10 then reports
 * it complete); a failed signal fails the step.
 */
class WaitingTask(private val signal: Completable) : SequencerTask() {

    override fun execute() {
        signal.subscribe(DispatchRunnable(this, 10), Consumer { error -> taskError(error) })
    }
}
