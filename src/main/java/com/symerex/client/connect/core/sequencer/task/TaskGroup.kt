package com.symerex.client.connect.core.sequencer.task

import io.reactivex.rxjava3.core.Completable
import javax.inject.Provider

/**
 * Runs [tasks] side by side (the login sequence's post-login tasks); it completes once all have
 * completed, and the first failure ends it. When [enabled] answers false at subscription, the
 * group is skipped.
 */
class TaskGroup(val tasks: List<SequencerTask>, private val enabled: Provider<*>) : SequenceTask, SequenceStep {

    override fun toCompletable(): Completable = Completable.defer {
        if (enabled.get() == false) {
            Completable.complete()
        } else {
            Completable.merge(tasks.map { task -> run(task) })
        }
    }

    override fun asCompletable(): Completable = toCompletable()

    /** The task's own (RxJava 1) run, as an RxJava 3 Completable. */
    private fun run(task: SequencerTask): Completable = Completable.create { emitter ->
        task.toCompletable().subscribe({ emitter.onComplete() }, { error -> emitter.onError(error) })
    }
}
