package com.symerex.client.connect.core.sequencer.task

import android.content.Context
import rx.Completable
import rx.CompletableEmitter

/**
 * One step of a start-up or login sequence. A subclass does its work in [execute] and reports the
 * end with [taskComplete] or [taskError]; [isCompleted] lets a sequence skip a step whose work is
 * already done. [toCompletable] runs the step as a Completable that ends when the step reports.
 */
abstract class SequencerTask @JvmOverloads constructor(context: Context? = null) {

    private val taskContext: Context? = context

    /** The context the task was built with; tasks built without one must not read it. */
    val context: Context
        get() = taskContext ?: throw IllegalStateException("${javaClass.simpleName} has no context")

    private var emitter: CompletableEmitter? = null

    /** Told once when a run ends, whether the task was run as a Completable or through [execute]. */
    interface Listener {
        fun onCompleted()

        fun onError(ex: Throwable)
    }

    private var listener: Listener? = null

    /** Set once a run has reported its end; the next run (or a new listener) clears it. */
    private var finished = false

    /** Sets the one listener told of each run's end; null removes it. */
    fun setListener(listener: Listener?) {
        this.listener = listener
        finished = false
    }

    abstract fun execute()

    /** True when the task's work is already done, so a sequence passes over it. */
    open fun isCompleted(): Boolean = false

    /** Ends the running step successfully; a second report of the same run is ignored. */
    fun taskComplete() {
        val current = emitter
        if (finished || (current == null && listener == null)) return
        finished = true
        emitter = null
        onFinished()
        listener?.onCompleted()
        current?.onCompleted()
    }

    /** Ends the running step with [error]; a report after the step ended is ignored. */
    fun taskError(error: Throwable) {
        val current = emitter
        if (finished || (current == null && listener == null)) return
        finished = true
        emitter = null
        onFinished()
        listener?.onError(error)
        current?.onError(error)
    }

    /** Called once when a run ends, either way, so the task can drop what it registered. */
    open fun onFinished() {}

    /**
     * Each subscription is one run: a completed task completes at once, any other task runs
     * [execute] and completes when it reports. An exception thrown by [execute] fails the run.
     */
    fun toCompletable(): Completable = Completable.fromEmitter { runEmitter ->
        if (isCompleted()) {
            runEmitter.onCompleted()
        } else {
            emitter = runEmitter
            finished = false
            try {
                execute()
            } catch (e: Exception) {
                taskError(e)
            }
        }
    }
}
