package com.symerex.client.connect.core.sequencer.task

import rx.Completable

/**
 * A task made of other tasks, which can hand out the Completable that runs them all.
 */
interface BuildableTask {
    fun buildObservable(): Completable
}
