package com.symerex.client.workerqueue

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A named worker thread that runs submitted tasks one after another. A task submitted while an earlier
 * run of the same task is still pending is joined instead: its callback gets that run's result.
 */
class WorkerQueue(val name: String) {

    val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, name).apply { isDaemon = true }
    }

    /** A task with one argument and a result, run on [queue]; each run's callbacks get its result once. */
    abstract class WorkerTaskWithArg<A, R>(private val queue: WorkerQueue) {
        private val callbacks = ArrayList<(R) -> Unit>()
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
            synchronized(this) {
                pending = true
                callbacks.add(callback)
            }
            queue.executor.execute {
                val result = try {
                    taskBody(arg)
                } catch (e: Throwable) {
                    // A failed run has no result: the next submission starts afresh.
                    synchronized(this) {
                        pending = false
                        callbacks.clear()
                    }
                    throw e
                }
                val toNotify = synchronized(this) {
                    pending = false
                    ArrayList(callbacks).also { callbacks.clear() }
                }
                toNotify.forEach { it(result) }
            }
        }
    }
}
