package com.symerex.client.connect.core.util

/**
 * The process's threads and heap (in whole megabytes) at one moment, as a crash report notes them,
 * with the two warnings it raises: a heap almost full (less than a tenth of the maximum free) and
 * an unusually large number of threads.
 */
class ResourceUsage(
    val activeThreads: Int,
    val usedMemoryMb: Long,
    val maxHeapMb: Long,
    val availableHeapMb: Long
) {
    val isMemoryLow: Boolean
        get() = availableHeapMb * 10 < maxHeapMb

    val isThreadCountHigh: Boolean
        get() = activeThreads >= HIGH_THREAD_COUNT

    companion object {
        const val HIGH_THREAD_COUNT = 200
    }
}
