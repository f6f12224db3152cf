package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import app.disk.LocalizedStrings
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Loads a series' content and its recorded and scheduled recordings, and builds the summary text
 * shown for them.
 */
class SeriesRecordingTask(
    val seriesId: String,
    private val onDemand: OnDemandApi,
    private val guideAPI: GuideAPI,
    private val recordingManager: RecordingManager,
    private val dictionary: LocalizedStrings
) {

    companion object {
        val LOG_TAG = SeriesRecordingTask::class.simpleName
    }

    @JvmField var seriesContent: ContentData? = null

    @JvmField var contentLoaded = false

    private var recordings = listOf<ContentData>()

    private var scheduledRecordings = listOf<ContentData>()

    // Used in place of the recordings list when DND tagging is enabled.
    private var cachedRecordings = listOf<ContentData>()

    val filteredRecordings: List<ContentData>
        get() {
            // With DND tagging on, this returns the list cached at the end of syncRecordings, so
            // it reflects the last completed sync and not refreshRecordings.
            var result = if (ClientUtils.isDndTaggingEnabled()) cachedRecordings else recordings
            return withoutOngoing(result)
        }

    /** [list] without its ongoing recordings ([filteredRecordings], [refreshedRecordings]). */
    private fun withoutOngoing(list: List<ContentData>): List<ContentData> {
            var result = list
            //Filter out any ongoing recordings
            try {
                // If the ongoing check throws, the unfiltered list is returned and the getter
                // itself does not fail.
                result = result.filter { !RecordingUtils.isOngoing(it.recordingData) }
            } catch (e: Exception) {
                AppLogger.getInstance().log(LOG_TAG, "Error while filtering ongoing recordings: $e")
            }

            return result
    }

    fun buildSummaryText(): String {
        // the recordings the recorded list shows (syncRecordings leaves [recordings] to the scheduled mode)
        val recordingCount = filteredRecordings.size
        // Only a count above one takes the plural string, so zero uses the singular form.
        val countId = if (recordingCount > 1) R.string.recordings_count else R.string.recordings_count_1

        val recordingString = dictionary.format(countId, recordingCount)

        // Storage has a floor of 0.5 GB, so the summary never shows zero. A series with no
        // recordings reduces to 0 and shows 0.5. This blocks the calling thread.
        val storageGbs = Math.max(
            Observable.fromIterable(RecordingUtils.getRecordingsForSeries(seriesId))
                .map { it.file_size }
                .reduce(0L) { total, size -> total + size }
                .map { size -> ClientUtils.bytesToGB(size).toFloat() }
                .toMaybe()
                .blockingGet(0f),
            0.5f
        )

        val formatter = DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH))

        val storageString = formatter.format(storageGbs)

        // The plural check uses the rounded text, so it matches what the user sees.
        val sizeId = if (storageString.toDouble() > 1.0) R.string.recording_details_storage_plural else R.string.recording_details_storage_singular

        val sizeString = dictionary.format(sizeId, storageString)

        return dictionary.format(R.string.series_recording_summary, recordingString, sizeString)
    }

    val contentTitle: String
        get() = seriesContent?.title ?: ""

    val isRecorded: Boolean
        get() = recordingManager.getSeriesRecording(seriesId) != null

    /**
     * Load the content associated with the series ID from the backend.
     */
    fun loadSeriesContent(): Completable {
        // Content is fetched only once. A failed load leaves seriesContent null, so the next call
        // tries again.
        if (seriesContent != null) {
            return Completable.complete()
        }

        // Only the first content of the reply is kept. singleOrError fails the load if the stream
        // emits no item or more than one.
        val contentReply = onDemand.requestSeries(seriesId)
            .map { response -> response.inventories!! }
            .map { series -> ContentDataMapper.fromSeries(series[0]) }
            .singleOrError()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())

        return Completable.wrap(
            contentReply.doOnSuccess { content -> seriesContent = content }
                .ignoreElement()
        )
    }

    /**
     * Load recordings for the associated episodic series.
     */
    fun refreshRecordings(): Completable {
        val refreshContent = loadSeriesContent()

        // defer reads the recordings when the Completable is subscribed, not when this method is
        // called.
        val recordings = Observable.defer { Observable.fromIterable(RecordingUtils.getRecordingsForSeries(seriesId)) }
            .map { recording -> ContentDataMapper.fromRecording(recording) }
            .toList()

        // contentLoaded is false from subscription until both loads complete, and it stays false
        // if either one fails.
        return Completable.merge(
            listOf(
                refreshContent,
                Completable.fromSingle(recordings.doOnSuccess { contents -> this.recordings = contents })
            )
        )
            .doOnSubscribe { contentLoaded = false }
            .doOnComplete { contentLoaded = true }
    }

    fun syncRecordings(): Completable {
        val refreshContent = loadSeriesContent()
        val loadScheduled: Completable
        // The server is only asked when series recordings are inactive and there is no active
        // session. Otherwise the locally known active recordings are used.
        if (!RecordingManager.seriesRecordingsActive && !ClientUtils.hasActiveSession()) {
            // Request the series' scheduled recordings from the server
            val api = RecordingManager.api
            val request = api.guideApi.getListAllRecording(
                api.authController.bearerToken,
                api.profileManager.activeProfileId,
                "all",
                null,
                null,
                null,
                null,
                seriesId,
                null,
                false
            ).singleOrError().map { master -> master.recordings?.recording.orEmpty() }
            // Only recordings whose series_id equals this series and whose status is scheduled
            // are kept. HTTP errors are translated by onErrorResumeNext.
            loadScheduled = Completable.fromSingle(
                request
                    .doOnSuccess { responseList ->
                        AppLogger.getInstance().log(LOG_TAG, "Received ${responseList.size} recordings for series $seriesId")
                    }
                    .map { responseList ->
                        responseList.filter { recording ->
                            seriesId == recording.series_id
                                    && "scheduled" == recording.recording_status
                        }
                    }
                    .flatMap { scheduled ->
                        Observable.fromIterable(scheduled)
                            .map { recording -> ContentDataMapper.fromRecording(recording) }
                            .toList()
                    }
                    .doOnSuccess { contents -> scheduledRecordings = contents }
            ).onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
        } else {
            var seriesRecordings: List<Recording> = emptyList()
            val request = Observable.just(RecordingUtils.getActiveRecordingsForSeries(seriesId))
                .flatMap { recMan: List<Recording> ->
                    seriesRecordings = recMan
                    Observable.fromIterable(recMan)
                }
                .toList()
            loadScheduled = Completable.fromSingle(request.doOnSuccess {
                scheduledRecordings = seriesRecordings.map { recording -> ContentDataMapper.fromRecording(recording) }
            })
        }
        return Completable.merge(listOf(refreshContent, loadScheduled))
            .doOnSubscribe { contentLoaded = false }
            .doOnComplete {
                // The cache is rebuilt only after both loads succeed. blockingGet runs on
                // whichever thread completes the merge.
                if (ClientUtils.isDndTaggingEnabled()) {
                    cachedRecordings = Observable.fromIterable(RecordingUtils.getRecordingsForSeries(seriesId))
                        .filter { recording: Recording -> !RecordingUtils.isOngoing(recording) }.map { ContentDataMapper.fromRecording(it) }
                        .toList()
                        .blockingGet()
                }
            }
    }

    /**
     * The recordings whose options can be edited one by one: the finished ones (ongoing ones are
     * left out, as in [filteredRecordings]).
     */
    val editors: List<ContentData>
        get() = filteredRecordings

    /** The episodes the episode actions record again: the finished ones ([filteredRecordings]). */
    val episodes: List<ContentData>
        get() = filteredRecordings

    /** The series' title, as the episode messages show it. */
    val title: String
        get() = contentTitle

    /** The series' recorded episodes as a new list, which the recorded details screen sorts and binds. */
    val seasons: MutableList<ContentData>
        get() = ArrayList(filteredRecordings)

    /** The series' recordings as [refreshRecordings] loaded them (the scheduled list), ongoing ones left out. */
    val refreshedRecordings: List<ContentData>
        get() = withoutOngoing(recordings)

    /** The series itself ([seriesContent]). */
    val contentData: ContentData?
        get() = seriesContent
    /** The guide API the series' scheduled programs are searched on (RecordingSupplier). */
    val guideApi: GuideAPI
        get() = guideAPI

    /**
     * The series' contents as last loaded, and the ones among them whose program is in the id set
     * the loader asked for (app.provider.TaskDispatcher's consumer arm sets both).
     */
    @JvmField var contents: List<*> = emptyList<Any>()
    @JvmField var matchingContents: List<*> = emptyList<Any>()
}
