/*
 * Records heap and thread counts as Crashlytics keys when a thread dies from an uncaught
 * exception. It logs a warning when ResourceUsage flags low memory or a high thread count, and
 * logs an ErrorEvent with the exception message. It then hands the crash on to the handler it was
 * built with.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.util.ResourceUsage
import com.symerex.client.crashlytics.Crashlytics

class CrashReporter(val tasks: AppManagerTasks.CrashHandlerTask, val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val runtime = Runtime.getRuntime()
        // Runtime reports bytes, and dividing by 1048576 (1024 × 1024) gives whole megabytes,
        // truncated; for example, 52428800 bytes gives 50.
        val usedMemInMB: Long = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
        val maxHeapSizeInMB: Long = runtime.maxMemory() / 1048576L
        // Headroom is measured against the maximum heap rather than the current total; for
        // example, a max of 256 and 200 used gives 56.
        val availHeapSizeInMB: Long = maxHeapSizeInMB - usedMemInMB
        val activeThreads: Int = Thread.activeCount()
        val event: ResourceUsage = ResourceUsage(activeThreads, usedMemInMB, maxHeapSizeInMB, availHeapSizeInMB)
        Crashlytics.setKey("memory_usage", "Total/Used/Free Mb: $maxHeapSizeInMB/$usedMemInMB/$availHeapSizeInMB")
        if (event.isMemoryLow) {
            AppManagerTasks.CrashHandlerTask.logIssue("POTENTIAL OUT OF MEMORY! MEMORY IS VERY LOW - ONLY $availHeapSizeInMB Mb OUT OF $maxHeapSizeInMB Mb IS FREE!")
        }
        Crashlytics.setKey("thread_count", activeThreads.toString())
        if (event.isThreadCountHigh) {
            AppManagerTasks.CrashHandlerTask.logIssue("POTENTIAL THREAD ISSUE! THERE ARE $activeThreads ACTIVE THREADS RIGHT NOW!")
        }
        AppLogger.getInstance()
                .logEvent(ErrorEvent("App Crash", ex.message, "App Crash", AppLogger.getInstance()
                        .contentInfo))
        defaultHandler!!.uncaughtException(thread, ex)
    }

}
