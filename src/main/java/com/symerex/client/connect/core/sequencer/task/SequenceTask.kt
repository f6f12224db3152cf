package com.symerex.client.connect.core.sequencer.task

import io.reactivex.rxjava3.core.Completable

/**
 * A group of sequencer tasks that a login or start-up flow runs as one Completable.
 */
interface SequenceTask {
    fun toCompletable(): Completable
}
