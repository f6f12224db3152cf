/*
 * Batch store of ChannelRecord entries that adds clearing, counts over string lists, lookup by
 * consumer and lookup by two strings.
 */
package app.data.batch

import app.data.entities.ChannelRecord
import app.recording.SeriesRecordingConsumer

interface StringItemStore
    : BatchOperations<ChannelRecord> {

    fun clear()

    fun count(ids: List<String>): Int

    fun countDistinct(values: List<String>): Int

    fun list(consumer: SeriesRecordingConsumer): ArrayList<ChannelRecord>

    fun find(first: String, second: String): ChannelRecord?
}
