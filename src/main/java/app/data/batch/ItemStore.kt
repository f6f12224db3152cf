package app.data.batch

import app.data.entities.ScheduleRecord
import app.recording.SeriesRecordingConsumer

/**
 * Store of ScheduleRecord entries. Adds clearing, time-window and consumer lookups, and deletion
 * by id.
 */
interface ItemStore
    : BatchOperations<ScheduleRecord> {

    fun clear()

    fun query(startTime: Long, endTime: Long, channelId: String): ArrayList<ScheduleRecord>

    fun findBy(consumer: SeriesRecordingConsumer): ArrayList<ScheduleRecord>

    fun findAllBy(consumer: SeriesRecordingConsumer): ArrayList<ScheduleRecord>

    fun deleteAll(ids: List<String>)
}
