/*
 * Stores and queries recordings, series recordings, scheduled episodes and a single usage summary
 * in ObjectBox, with one box for each entity type, behind the RecordingDao interface. Before a
 * put, the save methods look up the stored object id by the entity's string id, so the put
 * replaces the existing row instead of adding a second one. Saves also stamp a last-update time,
 * which the delete-older-than methods later compare to drop rows not refreshed since a given
 * moment. The recording save and replace methods lock on this DAO instance. QueryPager walks a
 * query's results page by page using an offset.
 */
package app.recording3

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.ScheduledEpisode_
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecording_
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import querybuilder.equalTo
import paging.PagedIterator
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query

class ObjectBoxRecordingDao(store: BoxStore) : RecordingDao {

    /**
     * These two boxes are public; the usage-summary and scheduled-episode boxes are private and
     * are reached only through this class's methods.
     */
    val recordingBox: Box<Recording> = store.boxFor(Recording::class.java)
    val seriesRecordingBox: Box<SeriesRecording> = store.boxFor(SeriesRecording::class.java)
    private val usageSummaryBox: Box<RecordingUsageSummary> = store.boxFor(RecordingUsageSummary::class.java)
    private val scheduledEpisodeBox: Box<ScheduledEpisode> = store.boxFor(ScheduledEpisode::class.java)

    /**
     * Reads only the id property of the matching series recordings instead of loading whole
     * entities; a null series id returns an empty list without running a query.
     */
    override fun findSeriesRecordingIds(seriesId: String?): List<String> {
        if (seriesId == null) return emptyList()
        return seriesRecordingBox.query()
            .apply { equalTo(SeriesRecording_.series_id, seriesId) }
            .build()
            .property(SeriesRecording_.id)
            .findStrings()
            .toList()
    }

    override fun findRecordingIdsBySharedRefId(sharedRefId: String?): List<String> {
        if (sharedRefId == null) return emptyList()
        return recordingBox.query()
            .apply { equalTo(Recording_.shared_ref_id, sharedRefId) }
            .build()
            .find()
            .map { it.id }
    }

    override fun removeScheduledEpisodesForSeriesIds(seriesIds: List<String>) {
        seriesIds.forEach { id -> deleteScheduledEpisodesForSeries(id) }
    }

    /**
     * Only a box holding exactly one row counts as a stored summary; with no rows, or more than
     * one, a default-constructed summary is returned, so this never returns null.
     */
    override fun getUsageSummary(): RecordingUsageSummary {
        val all = usageSummaryBox.all
        return if (all.size == 1) all[0] else RecordingUsageSummary()
    }

    // ── Helper: resolve objectId for a Recording before persisting ──

    private fun prepareRecording(recording: Recording) {
        // The lookup and the category fill run only for objects without an ObjectBox id yet; an
        // object already carrying an id keeps its id and category as they are.
        if (recording._objectId == 0L) {
            // singleOrNull gives null both when no row has this string id and when several do; in
            // either case the object id stays 0 and ObjectBox inserts the recording as a new row.
            val existing = recordingBox.query()
                .apply { equalTo(Recording_.id, recording.id) }
                .build()
                .findIds()
                .singleOrNull()
            if (existing != null) {
                recording._objectId = existing
            }
            // A missing _category is derived through ClientUtils.containsIgnoreCase: a "movies"
            // match wins over "tv", and no match stores an empty string.
            if (StringUtils.isNullOrEmpty(recording._category)) {
                val category = when {
                    ClientUtils.containsIgnoreCase("movies", recording.category) -> "movies"
                    ClientUtils.containsIgnoreCase("tv", recording.category) -> "tv"
                    else -> ""
                }
                recording._category = category
            }
        }
        // Stamped on every save, known objects included; deleteRecordingsOlderThan removes rows
        // whose stamp is below its timestamp, so a recording not saved again since then is purged.
        recording._last_update_time = TimeUtils.currentTime()
    }

    // The saves are serialized: two refreshes saving the same recording at once would both miss the id lookup
    // (prepareRecording) and store it twice.
    @Synchronized
    override fun saveRecordings(recordings: Collection<Recording>) {
        AppLogger.getLogger().log("RECORDING_DB", "Storing individual recording batch: ${recordings.size} items")
        // Recordings whose status is "error", in any case, are dropped before preparing, so they
        // are never put, and a copy stored earlier stays unchanged.
        val list = recordings
            .filterNot { "error".equals(it.recording_status, ignoreCase = true) }
            .onEach { prepareRecording(it) }
        recordingBox.put(list)
    }

    override fun findUpcomingRecordings(seriesId: String?, channelIds: ArrayList<String>): List<Recording> {
        // Builds a single query from these conditions: end time later than now, the two status
        // conditions joined by or(), the series id, and channel ids taken from channelIds, copied
        // to an array because the in condition takes one.
        val query = recordingBox.query()
            .apply {
                greater(Recording_.end_time, TimeUtils.currentTime())
                equalTo(Recording_.recording_status, "scheduled")
                or()
                equalTo(Recording_.recording_status, "ongoing")

                equalTo(Recording_.series_id, seriesId)
                `in`(Recording_.channel_id, channelIds.toTypedArray())
            }
            .build()
        return query.find()
    }

    @Synchronized
    override fun replaceRecordings(recordings: Collection<Recording>) {
        // Both steps run under this instance's lock; saveRecordings takes the same monitor again,
        // which the JVM allows, so no other synchronized save can land between the delete and the
        // refill.
        deleteAllRecordings()
        saveRecordings(recordings)
    }

    override fun findRecordingById(id: String?): Recording? {
        if (id == null) return null
        return recordingBox.query()
            .apply { equalTo(Recording_.id, id) }
            .build()
            .findFirst()
    }

    override fun getStoredRecordings(): List<Recording> = recordingBox.all

    /**
     * Clears recordings, series recordings and the usage summary; scheduled episodes are removed
     * separately by deleteAllScheduledEpisodes.
     */
    override fun clearAll() {
        deleteAllRecordings()
        deleteAllSeriesRecordings()
        usageSummaryBox.removeAll()
    }

    @Synchronized
    override fun saveRecording(recording: Recording) {
        // Uses the same "error" filter as saveRecordings, checked before logging, so such a
        // recording is neither logged nor stored.
        if ("error".equals(recording.recording_status, ignoreCase = true)) return
        AppLogger.getLogger().log("RECORDING_DB", "Store single individual recording " + recording.name)
        prepareRecording(recording)
        recordingBox.put(recording)
    }

    override fun deleteRecordingsOlderThan(timestamp: Long) {
        val query = recordingBox.query()
            .less(Recording_._last_update_time, timestamp)
            .build()
        val removed = query.remove()
        AppLogger.getLogger().log("RECORDING_DB", "Removed $removed recordings from DB")
    }

    override fun deleteRecordingsOnHoldInCategory(category: String?): Int {
        // Returns how many recordings have this _category and delete_on_hold set; the query only
        // counts them, and the Long count is narrowed to Int.
        return recordingBox.query()
            .apply { equalTo(Recording_._category, category) }
            .equal(Recording_.delete_on_hold, true)
            .build()
            .count()
            .toInt()
    }

    override fun deleteScheduledEpisodesOlderThan(timestamp: Long) {
        val query = scheduledEpisodeBox.query()
            .less(ScheduledEpisode_._last_update_time, timestamp)
            .build()
        val removed = query.remove()
        AppLogger.getLogger().log("RECORDING_DB", "Removed $removed scheduled episode recordings from DB")
    }

    override fun saveUsageSummary(summary: RecordingUsageSummary) {
        // Removing all rows first leaves exactly one summary after the put, which is the case
        // getUsageSummary needs in order to return it.
        usageSummaryBox.apply {
            removeAll()
            put(summary)
        }
    }

    override fun findScheduledEpisodeBySharedRefId(sharedRefId: String?): ScheduledEpisode? {
        return scheduledEpisodeBox.query()
            .apply { equalTo(ScheduledEpisode_.shared_ref_id, sharedRefId) }
            .build()
            .findFirst()
    }

    override fun findSeriesRecordingById(id: String?): SeriesRecording? {
        if (id == null) return null
        return seriesRecordingBox.query()
            .apply { equalTo(SeriesRecording_.id, id) }
            .build()
            .findFirst()
    }

    override fun replaceSeriesRecordings(seriesRecordings: Collection<SeriesRecording>) {
        AppLogger.getLogger().log("RECORDING_DB", "Delete all series recordings. Update with ${seriesRecordings.size} items")
        deleteAllSeriesRecordings()
        seriesRecordingBox.put(seriesRecordings)
    }

    override fun deleteAllRecordings() {
        AppLogger.getLogger().log("RECORDING_DB", "Deleting all individual recordings...")
        recordingBox.removeAll()
    }

    override fun deleteRecording(recording: Recording) {
        AppLogger.getLogger().log("RECORDING_DB", "Delete single individual recording " + recording.name)
        val objId = recording._objectId
        // A positive object id means the recording is removed directly; otherwise the first row
        // with the same string id is looked up and removed, and when nothing matches, nothing is
        // removed.
        if (objId > 0) {
            recordingBox.remove(recording)
        } else {
            val found = findRecordingById(recording.id)
            if (found != null) {
                recordingBox.remove(found)
            }
        }
    }

    override fun deleteAllSeriesRecordings() {
        seriesRecordingBox.removeAll()
    }

    override fun deleteScheduledEpisodesForSeries(seriesId: String) {
        scheduledEpisodeBox.query()
            .apply { equalTo(ScheduledEpisode_.series_id, seriesId) }
            .build()
            .remove()
    }

    override fun findRecordingIdsForSeries(seriesId: String?): List<String> {
        if (seriesId == null) return emptyList()
        return recordingBox.query()
            .apply { equalTo(Recording_.series_id, seriesId) }
            .build()
            .find()
            .map { it.id }
    }

    override fun findSeriesRecordingsBySeriesId(seriesId: String?): List<SeriesRecording> {
        if (seriesId == null) return emptyList()
        return seriesRecordingBox.query()
            .apply { equalTo(SeriesRecording_.series_id, seriesId) }
            .build()
            .find()
    }

    override fun deleteSeriesRecording(seriesRecording: SeriesRecording) {
        AppLogger.getLogger().log("RECORDING_DB", "Delete single series recording: " + seriesRecording.name)
        // An object without an id gets the stored row's object id written into it, so the caller's
        // instance changes too; removal goes by that id and is skipped when no stored row matches.
        if (seriesRecording._objectId == 0L) {
            val found = findSeriesRecordingById(seriesRecording.id)
            if (found != null) {
                seriesRecording._objectId = found._objectId
            }
        }
        val objId = seriesRecording._objectId
        if (objId > 0) {
            seriesRecordingBox.remove(objId)
        }
    }

    override fun deleteAllScheduledEpisodes() {
        scheduledEpisodeBox.removeAll()
    }

    override fun findRecordingByProgramId(programId: String?): Recording? {
        if (programId == null) return null
        return recordingBox.query()
            .apply { equalTo(Recording_.program_id, programId) }
            .build()
            .findFirst()
    }

    override fun getAllSeriesRecordings(): Collection<SeriesRecording> {
        return seriesRecordingBox.all
    }

    override fun saveSeriesRecording(seriesRecording: SeriesRecording) {
        AppLogger.getLogger().log("RECORDING_DB", "Add single series recording: " + seriesRecording.name)
        // Copying the stored object id makes the put overwrite that row; with an id of 0,
        // ObjectBox inserts a new row and assigns it an id.
        if (seriesRecording._objectId == 0L) {
            val found = findSeriesRecordingById(seriesRecording.id)
            if (found != null) {
                seriesRecording._objectId = found._objectId
            }
        }
        seriesRecordingBox.put(seriesRecording)
    }

    override fun saveScheduledEpisodes(seriesIds: List<String>, episodes: List<ScheduledEpisode>) {
        // Old episodes of each listed series are removed before the empty check, so passing an
        // empty episode list clears those series.
        seriesIds.forEach { deleteScheduledEpisodesForSeries(it) }
        if (episodes.isEmpty()) return
        val ts = TimeUtils.currentTime()
        // All episodes of one call share a single timestamp, which
        // deleteScheduledEpisodesOlderThan compares against.
        episodes.forEach { it._last_update_time = ts }
        scheduledEpisodeBox.put(episodes)
    }

    override fun findScheduledEpisodeByProgramId(programId: String): ScheduledEpisode? {
        return scheduledEpisodeBox.query()
            .apply { equalTo(ScheduledEpisode_.program_id, programId) }
            .build()
            .findFirst()
    }

    /**
     * Paginated iterator over an ObjectBox query.
     *
     * @param T the entity type queried
     * @param query the ObjectBox query (must NOT be a filtered query)
     * @param pageSize maximum items per page
     */
    open class QueryPager<T> internal constructor(
        private val query: Query<T>,
        private val pageSize: Long,
    ) : PagedIterator<T> {

        /**
         * Start index of the next page within the query's results, advanced by pageSize after each
         * fetch.
         */
        private var offset = 0L
        private var hasMore = true

        override fun hasNext(): Boolean = hasMore

        /**
         * Fetches and returns the next page of results.
         * Returns empty list when [hasNext] is `false`.
         *
         * Detects whether more pages exist by fetching `pageSize + 1`
         * results per query. If more than `pageSize` items come back,
         * there is at least one more page.
         */
        override fun next(): List<T> {
            if (!hasMore) return emptyList()

            // With pageSize 10 and 25 matching rows, find(0, 11) returns 11, hasMore stays true
            // and 10 come back. find(10, 11) does the same. find(20, 11) returns 5, hasMore turns
            // false and all 5 come back. With exactly 20 rows, the second call gets 10, so hasMore
            // ends false without an empty third page.
            val raw = query.find(offset, pageSize + 1)
            offset += pageSize
            hasMore = raw.size > pageSize
            return raw.take(pageSize.toInt())
        }
    }

    /** Paginated iterator over [Recording]. */
    class RecordingQueryPager internal constructor(
        query: Query<Recording>,
        pageSize: Long,
    ) : QueryPager<Recording>(query, pageSize)

    /** Paginated iterator over [SeriesRecording]. */
    class SeriesRecordingQueryPager internal constructor(
        query: Query<SeriesRecording>,
        pageSize: Long,
    ) : QueryPager<SeriesRecording>(query, pageSize)
}
