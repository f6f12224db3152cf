package com.symerex.client.connect.core.util

import java.util.LinkedList

/**
 * A first-in first-out queue that holds at most [limit] elements: adding to a full queue drops
 * the oldest one.
 */
class LimitedQueue<T>(private val limit: Int = DEFAULT_LIMIT) : LinkedList<T>() {

    override fun add(element: T): Boolean {
        super.add(element)
        while (size > limit) {
            removeFirst()
        }
        return true
    }

    companion object {
        /** Alerts waiting behind the one on screen. */
        const val DEFAULT_LIMIT = 5
    }
}
