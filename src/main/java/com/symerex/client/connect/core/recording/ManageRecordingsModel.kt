package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import app.epg.ServiceHolder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Model for the UI list representing the current users recordings.
 *
 * Used when loading all scheduled or recorded items.
 */
class ManageRecordingsModel(val refreshPolicyHandler: RecordingsRefreshPolicyHandler) {

    /**
     * Holds the last loaded list for each type. A type that was never loaded or was cleared reads
     * as empty.
     */
    val recordingsByType = HashMap<RecordingType, List<ContentData>>()

    /**
     * Narrow set of recording types we can choose when loading recording data from api.
     */
    enum class RecordingType {
        MOVIES,
        EPISODES,
        SCHEDULED_SERIES,
        SCHEDULED_EPISODES,
        SCHEDULED_MOVIE,
        SAVED_MOVIES,
        SAVED_EPISODES,
        DELETED_EPISODES,
        DELETED_MOVIE
    }

    /**
     * Fetch in-memory recordings by type.
     *
     * @param type to get recordings for
     */
    fun getRecordings(type: RecordingType): List<ContentData> {
        // Returns a new empty list rather than null for a type with no stored data.
        return synchronized(recordingsByType) { recordingsByType[type] } ?: ArrayList()
    }

    /**
     * Loads a list of ContentData Items from the appropriate data source based on the sourceId
     * and places them in the class's recordings member var
     *
     * @param sourceId   each ID maps to the Data Source to load data from.
     * @param type       type of recording to be loaded
     * @return Completable that completes once the recordings are stored
     */
    fun loadRecordings(sourceId: String, type: RecordingType): Completable {
        // Grab the appropriate data source
        val source = RecordingSources.getRecordingSource(sourceId)
            ?: throw IllegalArgumentException("Invalid recording data source id: $sourceId")

        // The cast throws ClassCastException if the looked-up source is not a ContentDataSource.
        // Each load asks for at most 20 items.
        @Suppress("UNCHECKED_CAST")
        val recordingSource = source.first as ContentDataSource<RecordingRequestData>
        recordingSource.setLimit(20)
        // Each load replaces the stored list for its type; lists are never merged.
        return Completable.fromSingle(recordingSource
            .load(RecordingRequestData(source.second, "", "", ""))
            .toList()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { recordingList: List<ContentData> ->
                synchronized(recordingsByType) { recordingsByType[type] = recordingList }
            })
    }

    /**
     * RecordingSources
     *
     * Helper for retrieving the proper data source.
     */
    companion object {
        /**
         * The list a "see all" page (RecordingsSeeAllActivity) shows for a section's "data_source_id":
         * the recordings data source with its request, as a kind 5 ServiceHolder; null for an unknown id.
         */
        fun fromDataSourceId(sourceId: String?): ServiceHolder? =
            RecordingSources.getRecordingSource(sourceId ?: "")?.let {
                // At most 20 items a page, as the manage-recordings lists load them.
                it.first.setLimit(20)
                ServiceHolder(5, it.first, RecordingRequestData(it.second, "", "", ""))
            }
    }

    private object RecordingSources {

        /**
         * Get the configured data source relative to a recording id or null if not found.
         *
         * @param sourceId name of the list to fetch.
         */
        fun getRecordingSource(sourceId: String): Pair<ContentDataSource<*>, RecordingRequestType>? {

            // Only "scheduled_movies" is matched case-sensitively, and the other ids ignore case.
            // An unknown id gives null, which loadDataSource turns into an
            // IllegalArgumentException.
            return when {
                "scheduled_series".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.SCHEDULED_RECORDINGS),
                        RecordingRequestType.SERIES
                    )
                "scheduled_movies" == sourceId ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.SCHEDULED_RECORDINGS),
                        RecordingRequestType.INDIVIDUAL_MOVIES
                    )
                "scheduled_individual".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.SCHEDULED_RECORDINGS),
                        RecordingRequestType.INDIVIDUAL_EPISODE
                    )
                "recorded_series".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_RECORDED),
                        RecordingRequestType.SERIES
                    )
                "recorded_movies".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_RECORDED),
                        RecordingRequestType.INDIVIDUAL_MOVIES
                    )
                // The saved (do-not-delete) and deleted (trash can) lists: the recordings source
                // answers RECORD_TV/RECORD_MOVIES with the kept episodes/movies and
                // RECORD_RECENTLY_DELETED/MY_RECORDINGS with the deleted ones (content.ContentSupplier).
                "saved_episode".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_RECORDED),
                        RecordingRequestType.RECORD_TV
                    )
                "saved_movie".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_RECORDED),
                        RecordingRequestType.RECORD_MOVIES
                    )
                "deleted_episode".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_RECORDED),
                        RecordingRequestType.RECORD_RECENTLY_DELETED
                    )
                "deleted_movies".equals(sourceId, ignoreCase = true) ->
                    Pair(
                        ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_RECORDED),
                        RecordingRequestType.MY_RECORDINGS
                    )
                else -> null
            }
        }
    }
}
