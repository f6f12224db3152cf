package com.symerex.client.cache

import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import java.util.concurrent.Callable

/**
 * Reads the next page of a list's stored cursor. Kind 1 (a recording list): the next page of its
 * recording cursor; no cursor, or no page, gives an empty list.
 */
class CacheTaskCallable(private val owner: Any, private val kind: Int) : Callable<Any> {
    override fun call(): Any = when (kind) {
        1 -> (owner as BaseRecordingDataSource).recordingCursor?.next() ?: emptyList<Any>()
        else -> throw IllegalArgumentException("CacheTaskCallable kind $kind has no cursor")
    }
}
