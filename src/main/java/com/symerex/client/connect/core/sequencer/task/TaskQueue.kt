package com.symerex.client.connect.core.sequencer.task

import rx.Completable

/**
 * Runs the tasks handed to it one at a time, in the order they came: a task starts only when the
 * one before it has ended, whether that one completed or failed.
 */
class TaskQueue {
    private var tail: Completable = Completable.complete()

    /** Queues [task]; the returned Completable ends with the task's own result. */
    @Synchronized
    fun add(task: SequencerTask): Completable {
        val run = tail.onErrorComplete().andThen(task.toCompletable()).toObservable<Any>().cache().toCompletable()
        tail = run
        return run
    }
}
