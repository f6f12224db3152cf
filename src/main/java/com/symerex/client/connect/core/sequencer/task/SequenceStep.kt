package com.symerex.client.connect.core.sequencer.task

import io.reactivex.rxjava3.core.Completable

/**
 * One step of a start-up flow, run as a Completable.
 */
interface SequenceStep {
    fun asCompletable(): Completable
}
