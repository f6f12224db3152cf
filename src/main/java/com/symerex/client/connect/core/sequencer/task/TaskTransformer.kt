package com.symerex.client.connect.core.sequencer.task

import rx.Completable

/**
 * Turns one task of a sequence into the Completable that the sequence runs in its place.
 */
fun interface TaskTransformer<T : SequencerTask> {
    fun transform(task: T): Completable
}
