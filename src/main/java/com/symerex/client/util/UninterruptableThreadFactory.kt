package com.symerex.client.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Numbers threads from 1, as Uninterruptable-1, Uninterruptable-2 and so on. The atomic counter
 * keeps names unique when the pool adds threads concurrently.
 */
class UninterruptableThreadFactory: ThreadFactory {
    val threadCount = AtomicInteger(0)
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable,
            "Uninterruptable-" + threadCount.incrementAndGet()
        )
    }
}
