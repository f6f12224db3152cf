package com.symerex.client.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes threads named after [name] and numbered from 1 ("name-1", "name-2", ...), so they can be told
 * apart in thread dumps and logs.
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {

    private val threadCount = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread = Thread(runnable, name + "-" + threadCount.incrementAndGet())
}
