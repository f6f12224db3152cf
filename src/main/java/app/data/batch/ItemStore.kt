package app.data.batch

import com.symerex.client.connect.core.epg.EpgBatch
import app.recording.SeriesRecordingConsumer

/**
 * Store of EpgBatch entries. Adds clearing, time-window and consumer lookups, and deletion
 * by id.
 */
interface ItemStore
    : BatchOperations<EpgBatch> {

    fun clear()

    fun query(startTime: Long, endTime: Long, channelId: String): ArrayList<EpgBatch>

    fun findBy(consumer: SeriesRecordingConsumer): ArrayList<EpgBatch>

    fun findAllBy(consumer: SeriesRecordingConsumer): ArrayList<EpgBatch>

    fun deleteAll(ids: List<String>)
}
