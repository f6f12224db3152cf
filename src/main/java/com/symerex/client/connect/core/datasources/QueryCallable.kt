/*
 * Runs one of three queries chosen by type. Types 0 and 1 take the next item from a recording data
 * source's cursor, falling back to an empty list, and any other value runs a property query for
 * strings.
 */
package com.symerex.client.connect.core.datasources

import io.objectbox.query.PropertyQuery
import java.util.concurrent.Callable

class QueryCallable(val target: Any, val type: Int) : Callable<Any> {
    override fun call(): Any {
        when (type) {
            0 -> {
                val dataSource = target as BaseRecordingDataSource
                val cursor = dataSource.recordingCursor
                // A null cursor also yields an empty list here.
                return cursor?.next() ?: emptyList<Any>()
            }
            1 -> {
                val recordingsDataSource = target as RecordingsDataSource
                val recordingCursor = recordingsDataSource.recordingCursor
                // Unlike type 0, this case requires the cursor to be non-null.
                return recordingCursor!!.next() ?: emptyList<Any>()
            }
            else -> {
                val propertyQuery = target as PropertyQuery
                return propertyQuery.findStrings()
            }
        }
    }
}
