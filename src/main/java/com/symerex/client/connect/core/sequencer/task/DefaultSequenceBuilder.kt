package com.symerex.client.connect.core.sequencer.task

import com.symerex.client.connect.core.log.AppLogger
import rx.Completable

/**
 * Collects the steps of the start-up sequence: each [addSequential] call adds one step whose tasks
 * run one after another, and [steps] can take other steps (a parallel group). [toCompletable] runs
 * the steps in order; [listener] logs every task's start, end and failure. A failed step is tried
 * again up to [retries] times before the sequence fails.
 */
class DefaultSequenceBuilder(private val retries: Int) {
    val steps: MutableList<BuildableTask> = ArrayList()

    val listener: TaskTransformer<SequencerTask> = TaskTransformer { task ->
        val name = task.javaClass.simpleName
        task.toCompletable()
            .doOnSubscribe { AppLogger.getInstance().debug(TAG, "Task started: $name") }
            .doOnCompleted { AppLogger.getInstance().debug(TAG, "Task completed: $name") }
            .doOnError { error -> AppLogger.getInstance().error(TAG, "Task failed: $name: $error") }
    }

    /** Adds a step made of [tasks], run in list order; an empty list adds nothing. */
    fun addSequential(tasks: List<SequencerTask>) {
        if (tasks.isNotEmpty()) {
            steps.add(Sequence.SequentialTaskSequence(tasks, listener))
        }
    }

    fun toCompletable(): Completable =
        Completable.concat(steps.map { step -> step.buildObservable().retry(retries.toLong()) })

    companion object {
        private const val TAG = "Startup Sequence"
    }
}
