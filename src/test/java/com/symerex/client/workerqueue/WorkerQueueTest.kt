/*
 * Checks how WorkerQueue.WorkerTaskWithArg handles a callback added while a run is still pending,
 * and whether each submission gets its own run's result. Each task body blocks on a latch, so the
 * test decides when a run finishes and can check addCallback in between.
 */
package com.symerex.client.workerqueue

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The login thread's rule: a request made while the same task is pending joins that run and gets its result. */
class WorkerQueueTest {

    @Test
    fun aPendingRunIsJoinedAndAFinishedOneIsNot() {
        // Holds taskBody until it is released, so the run stays pending while the test checks
        // addCallback.
        val release = CountDownLatch(1)
        val runs = AtomicInteger()
        val task = object : WorkerQueue.WorkerTaskWithArg<String, String>(WorkerQueue("test")) {
            override fun taskBody(arg: String): String {
                release.await(5, TimeUnit.SECONDS)
                // The run counter goes into the result, so two results of "login#1" show that one
                // run fed both callbacks.
                return "$arg#${runs.incrementAndGet()}"
            }
        }
        val results = java.util.Collections.synchronizedList(ArrayList<String>())
        val done = CountDownLatch(2)
        val callback: (String) -> Unit = { results.add(it); done.countDown() }

        // Nothing is pending yet, so the callback is not attached.
        assertFalse(task.addCallback(callback))
        task.submitToQueue("login", callback)
        // The "login" run is blocked on release, so this callback joins it.
        assertTrue(task.addCallback(callback))
        release.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))

        assertEquals(listOf("login#1", "login#1"), results)
        // Once the run has finished there is nothing left to join.
        assertFalse(task.addCallback(callback))
    }

    @Test
    fun aSecondSubmissionGetsItsOwnRunsResult() {
        val release = CountDownLatch(1)
        val task = object : WorkerQueue.WorkerTaskWithArg<String, String>(WorkerQueue("test")) {
            override fun taskBody(arg: String): String {
                release.await(5, TimeUnit.SECONDS)
                return "$arg done"
            }
        }
        val first = java.util.concurrent.LinkedBlockingQueue<String>()
        val second = java.util.concurrent.LinkedBlockingQueue<String>()
        task.submitToQueue("login", { first.add(it) })
        // Submitted while the first run is still blocked, yet it must get its own result, "refresh
        // done", not the pending login result.
        task.submitToQueue("refresh", { second.add(it) })
        release.countDown()

        assertEquals("login done", first.poll(5, TimeUnit.SECONDS))
        assertEquals("refresh done", second.poll(5, TimeUnit.SECONDS))
    }
}
