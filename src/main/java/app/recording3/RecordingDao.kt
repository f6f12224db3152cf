package app.recording3

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SeriesRecording

/**
 * Storage contract for recordings, series recordings, scheduled episodes and the single usage
 * summary. Ids are server string ids and are distinct from the store's numeric object ids.
 */
interface RecordingDao {

    // Recordings
    fun saveRecording(recording: Recording)

    fun saveRecordings(recordings: Collection<Recording>)

    /**
     * Clears every stored recording before saving, so recordings absent from the collection are
     * gone afterwards.
     */
    fun replaceRecordings(recordings: Collection<Recording>)

    fun deleteAllRecordings()

    fun deleteRecording(recording: Recording)

    /**
     * A null id gives null without running a query.
     */
    fun findRecordingById(id: String?): Recording?

    fun findRecordingByProgramId(programId: String?): Recording?

    fun findUpcomingRecordings(seriesId: String?, channelIds: ArrayList<String>): List<Recording>

    fun findRecordingIdsForSeries(seriesId: String?): List<String>

    fun findRecordingIdsBySharedRefId(sharedRefId: String?): List<String>

    /** The ids of the recordings of a shared reference ([findRecordingIdsBySharedRefId]). */
    fun getRecordingIds(sharedRefId: String?): List<String> = findRecordingIdsBySharedRefId(sharedRefId)

    /**
     * Compares against each recording's last update time, which every save restamps. It does not
     * use the programme's air time.
     */
    fun deleteRecordingsOlderThan(timestamp: Long)

    fun deleteRecordingsOnHoldInCategory(category: String?): Int

    // Series Recordings
    fun saveSeriesRecording(seriesRecording: SeriesRecording)

    /**
     * Replaces the whole set. Series recordings missing from the collection are removed.
     */
    fun replaceSeriesRecordings(seriesRecordings: Collection<SeriesRecording>)

    fun deleteAllSeriesRecordings()

    fun deleteSeriesRecording(seriesRecording: SeriesRecording)

    fun findSeriesRecordingById(id: String?): SeriesRecording?

    fun findSeriesRecordingsBySeriesId(seriesId: String?): List<SeriesRecording>

    fun findSeriesRecordingIds(seriesId: String?): List<String>

    fun getAllSeriesRecordings(): Collection<SeriesRecording>

    // Scheduled Episodes
    fun saveScheduledEpisodes(seriesIds: List<String>, episodes: List<ScheduledEpisode>)

    fun deleteScheduledEpisodesForSeries(seriesId: String)

    fun deleteAllScheduledEpisodes()

    fun findScheduledEpisodeByProgramId(programId: String): ScheduledEpisode?

    fun findScheduledEpisodeBySharedRefId(sharedRefId: String?): ScheduledEpisode?

    fun deleteScheduledEpisodesOlderThan(timestamp: Long)

    fun removeScheduledEpisodesForSeriesIds(seriesIds: List<String>)

    // Usage Summary
    fun saveUsageSummary(summary: RecordingUsageSummary)

    /**
     * Nullable here, but the ObjectBox implementation returns a new empty summary instead of null.
     */
    fun getUsageSummary(): RecordingUsageSummary

    // Global
    fun clearAll()

    /** The stored usage summary (allotted, used and available time), as the recordings screens read their limits. */
    fun getRecordingLimits(): RecordingUsageSummary? = getUsageSummary()

    /** The stored usage summary, read for its available time before a recording is kept. */
    fun getTimeAvailable(): RecordingUsageSummary? = getUsageSummary()

    /** Every stored recording (the login set-up indexes them by program id). */
    fun getStoredRecordings(): List<Recording>

    /** Deletes everything stored (clearAll), as the logout clean-up clears the recordings cache. */
    fun clear() = clearAll()

    /**
     * How many recordings of [category] ("movies", "tv") wait on hold in the trash: the count that
     * [deleteRecordingsOnHoldInCategory] gives (ManageRecordingsFragment2's deleted-usage text).
     */
    fun countByType(category: String?): Int = deleteRecordingsOnHoldInCategory(category)
}
