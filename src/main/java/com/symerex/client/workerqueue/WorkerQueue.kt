package com.symerex.client.workerqueue

import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * A named worker thread that runs submitted tasks one after another. A task submitted while an earlier
 * run of the same task is still pending is joined instead: its callback gets that run's result.
 */
class WorkerQueue(val name: String) {

    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, name).apply { isDaemon = true }
    }

    /** A task with one argument and a result, run on [queue]; each run's callbacks get its result once. */
    abstract class WorkerTaskWithArg<A, R>(private val queue: WorkerQueue) : PendingTask {
        private var callbacks = ArrayList<(R) -> Unit>()
        private var pending = false

        protected abstract fun taskBody(arg: A): R

        /** Joins the pending run, if there is one: false when nothing is pending (then submit a run). */
        @Synchronized
        fun addCallback(callback: (R) -> Unit): Boolean {
            if (!pending) return false
            callbacks.add(callback)
            return true
        }

        /** Queues a run with [arg]; [callback] and every callback that joins before it ends get its result. */
        fun submitToQueue(arg: A, callback: (R) -> Unit) {
            val runCallbacks = synchronized(this) {
                pending = true
                ArrayList<(R) -> Unit>().also { it.add(callback); callbacks = it }
            }
            queue.executor.execute { runWith(arg, runCallbacks) }
        }

        /**
         * The queued run itself (what the queue's thread runs for [submitToQueue]): the body with
         * [arg], then the result to every callback that waited on this run.
         */
        @Suppress("UNCHECKED_CAST")
        override fun runPending(arg: Any?) = runWith(arg as A, synchronized(this) { callbacks })

        private fun runWith(arg: A, runCallbacks: ArrayList<(R) -> Unit>) {
            val result = try {
                taskBody(arg)
            } catch (e: Throwable) {
                // A failed run has no result: the next submission starts afresh.
                synchronized(this) {
                    if (callbacks === runCallbacks) { pending = false; callbacks = ArrayList() }
                    runCallbacks.clear()
                }
                throw e
            }
            val toNotify = synchronized(this) {
                if (callbacks === runCallbacks) { pending = false; callbacks = ArrayList() }
                ArrayList(runCallbacks).also { runCallbacks.clear() }
            }
            toNotify.forEach { it(result) }
        }

        companion object {
            /** Runs a submitted run of [task] with [arg] on the calling thread (the queue's thread). */
            @JvmStatic
            fun execute(task: PendingTask, arg: Any?) = task.runPending(arg)

            private val shared = WorkerQueue("WorkerTaskWithArg")

            /** Runs [task] on a worker thread rather than the caller's (app.ui.DispatchRunnable kind 24). */
            @JvmStatic
            fun execute(task: kotlin.jvm.functions.Function0<*>) {
                shared.executor.execute { task.invoke() }
            }
        }
    }

    /** A run submitted to a queue, waiting for the queue's thread to run it with its argument. */
    interface PendingTask {
        fun runPending(arg: Any?)
    }

    /**
     * A body of work run on a queue's thread. [job] is its submitted run: it waits on the queue
     * (at once or after a delay) until the worker takes it, and until then tryToCancel() can
     * withdraw it. A run is pending from its submission until it ends; callbacks that join it get
     * its result. runSync runs the body on the calling thread instead.
     */
    abstract class Task(private val queue: WorkerQueue) {

        protected abstract fun execute(arg: Any?): Any?

        val job = Job()

        /** [job] under the name the player's pause reads it by. */
        val worker: Job
            get() = job

        inner class Job {
            private var pending: Future<*>? = null
            private var waiting: MutableList<(Any?) -> Unit>? = null

            /** Runs the body now, on the calling thread, and gives its result. */
            fun runSync(arg: Any?): Any? = execute(arg)

            /** Withdraws the submitted run if the worker has not started it: true when it was withdrawn. */
            @Synchronized
            fun tryToCancel(): Boolean {
                val run = pending ?: return false
                if (!run.cancel(false)) {
                    return false
                }
                pending = null
                waiting = null
                return true
            }

            /** Joins the pending run: false when no run is pending. */
            @Synchronized
            fun addCallback(callback: (Any?) -> Unit): Boolean {
                val callbacks = waiting ?: return false
                callbacks.add(callback)
                return true
            }

            /** Submits a run with [arg] after [delay]; [callback] and every callback that joins it get its result. */
            @Synchronized
            fun submit(arg: Any?, delay: Long, unit: TimeUnit, callback: ((Any?) -> Unit)?) {
                val callbacks = ArrayList<(Any?) -> Unit>()
                callback?.let { callbacks.add(it) }
                waiting = callbacks
                pending = queue.executor.schedule({
                    val result = try {
                        execute(arg)
                    } finally {
                        finish(callbacks)
                    }
                    callbacks.forEach { it(result) }
                }, delay, unit)
            }

            /** A run is submitted and has not ended yet (waiting for its delay or the worker, or running). */
            @Synchronized
            fun isUnderwayOrScheduled(): Boolean = waiting != null

            /** The run that [callbacks] wait on has ended; a later submission stays pending. */
            @Synchronized
            private fun finish(callbacks: MutableList<(Any?) -> Unit>) {
                if (waiting === callbacks) {
                    pending = null
                    waiting = null
                }
            }
        }

        companion object {
            /** Runs the task on its queue after [delay]. */
            @JvmStatic
            fun scheduleDelayed(task: Task, delay: Long, unit: TimeUnit) {
                task.job.submit(Unit, delay, unit, null)
            }

            /** Joins the task's pending run, if there is one: false when nothing is pending (then enqueue a run). */
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun <R> addCallbackIfPending(task: CallableTask<*, R>, callback: (R) -> Unit): Boolean =
                task.job.addCallback { callback(it as R) }

            /** Queues a run of the task; [callback] gets its result on the queue's thread. */
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun <R> enqueueWithResult(task: CallableTask<Unit, R>, callback: (R) -> Unit) {
                task.job.submit(Unit, 0L, TimeUnit.MILLISECONDS) { callback(it as R) }
            }

            /** Queues a run of the task; [callback], when given, runs once it has ended. */
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun <R> enqueue(task: CallableTask<Unit, R>, callback: ((R) -> Unit)? = null) {
                task.job.submit(Unit, 0L, TimeUnit.MILLISECONDS, callback?.let { cb -> { result: Any? -> cb(result as R) } })
            }
        }
    }

    /** What a task's result is handed to: [action] gets it (app.dispatch5.DispatchTask kind 9 passes it on). */
    class Callback(val action: (Any?) -> Unit)

    /** Delayed runs of tasks, under the name the player's pause schedules its release by. */
    object ScheduledJob {
        /** Runs the task on its queue after [delay] ([Task.scheduleDelayed]). */
        @JvmStatic
        fun schedule(task: Task, delay: Long, unit: TimeUnit) = Task.scheduleDelayed(task, delay, unit)
    }
}

/** A task whose body takes an argument and gives a result. */
class CallableTask<A, R>(queue: WorkerQueue, private val body: (A) -> R) : WorkerQueue.Task(queue) {

    @Suppress("UNCHECKED_CAST")
    override fun execute(arg: Any?): Any? = body(arg as A)
}

/** A task whose body is handed the task itself, so it can submit its own next run (a timer that renews itself). */
class SelfAwareTask(queue: WorkerQueue, private val body: (WorkerQueue.Task) -> Unit) : WorkerQueue.Task(queue) {

    override fun execute(arg: Any?): Any? = body(this)
}
