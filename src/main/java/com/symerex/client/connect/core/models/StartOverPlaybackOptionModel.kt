package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ChannelIdQuery as SharedRefRequest
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ott.OttUtils
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils as ValidationUtils
import playback.ContentPredicates
import rx.Observable
import rx.Single
import java.util.Comparator

class StartOverPlaybackOptionModel internal constructor() : ContentListModel() {

    enum class ReplayType { START_OVER, CATCHUP, NONE }

    enum class ContentType { VOD, COMPLETED_RECORDING, REPLAY, ONGOING_RECORDING }

    /**
     * Replay options grouped by content type. The groups are presented in the order of [ContentType].
     */
    val contentsByType: HashMap<ContentType, MutableList<ContentData>> = HashMap()

    /**
     * Returns a list of all the options that are available for staring over the
     * currently playing program.
     *
     * @return list of all replay options
     */
    var replayOptions: List<ContentData> = emptyList()

    /** The replay options ([replayOptions]) under the name the playback controls read them by. */
    val options: List<ContentData>
        get() = replayOptions

    override fun loadOptions(): Observable<ContentData> {
        filteredContents.clear()
        remainingContents.clear()
        // The split happens in doOnNext, so both lists fill only as a subscriber consumes the
        // items. Clearing first keeps repeated calls from duplicating entries.
        return Observable.from(replayOptions).doOnNext {
            if (ContentPredicates.isReplayable(it) && !OttUtils.isOttRestricted(it.ottInfo)) {
                filteredContents.add(it)
            } else {
                remainingContents.add(it)
            }
        }
    }

    fun addToType(type: ContentType, data: ContentData) {
        val contents = contentsByType[type]
        // A missing key or an existing empty list both get a fresh one-item list.
        if (ValidationUtils.isNotEmpty(contents)) {
            contents?.add(data)
        } else {
            contentsByType[type] = mutableListOf(data)
        }
    }

    /**
     * Fetches all available replay options for given program.
     *
     * @param currentPlayingProgram Fetches all available replay options for given program
     * @return a single with the replay type of the program, [ReplayType.NONE] if the program supports
     *         neither start over nor catchup.
     */
    fun fetchReplayOptions(currentPlayingProgram: ContentData): Single<ReplayType> {
        // reset replay options for an new fetch call which is based on a new program data.
        replayOptions = emptyList()
        contentsByType.clear()
        // Without program data there is nothing to replay, and replayOptions stays empty.
        val programData = currentPlayingProgram.programData ?: return Single.just(ReplayType.NONE)
        // check supported program types and return NONE or a Type
        val replayType = when {
            // Start over takes precedence when both flags are set.
            programData.is_startover_enabled -> ReplayType.START_OVER
            programData.is_catchup_enabled -> ReplayType.CATCHUP
            else -> return Single.just(ReplayType.NONE)
        }

        if (ValidationUtils.hasText(programData.shared_ref_id)) {
            val sharedRefId: String = programData.shared_ref_id
            val seriesId: String = programData.series_id
            return fetchSharedRefDetails(sharedRefId, seriesId)
                    .flatMap { sharedRef ->
                        val channelId: String = programData.channel_id
                        Observable.just(allocateReplayOptions(sharedRef, channelId))
                    }
                    .onErrorReturn { t ->
                        AppLogger.getInstance().warn("StartOverPlaybackOptionModel",
                                "fetchSharedRefAssetsForCurrentProgram failed {}", t.toString())
                        // A failed lookup still emits replayType, with replayOptions left empty.
                        emptyList()
                    }
                    .doOnNext { it?.let { replayOptions = it } }
                    .map { replayType }
                    .toSingle()
        }

        // get restart options also contain possible completed show of given program.
        val recordingSingle: Single<Recording?> = if (!FeatureFlags.enableRecordings) {
            Single.just(null)
        } else if (RecordingUtils.isSeriesRecording(programData.series_id)) {
            RecordingManager.observeById(programData.id)
        } else {
            Single.just(RecordingUtils.getRecordingForProgram(programData.id))
        }
        return recordingSingle
                .flatMap { recording ->
                    val options = ArrayList<ContentData>()
                    // The playing program is always the first option, and an available recording
                    // follows it.
                    options.add(currentPlayingProgram)
                    if (recording != null && RecordingUtils.isRecordedOrOngoing(recording)) {
                        options.add(ContentDataMapper.fromRecording(recording))
                    }
                    Single.just<List<ContentData>>(options)
                }
                .onErrorReturn { emptyList() }
                .doOnSuccess { it?.let { replayOptions = it } }
                .map { replayType }
    }

    private fun fetchSharedRefDetails(sharedRefId: String, seriesId: String): Observable<ContentData> {
        return if (ValidationUtils.hasText(sharedRefId)) {
            val request = SharedRefRequest(sharedRefId)
            SharedRefAssetLoader.load(sharedRefId, seriesId)
                    .orFetch(ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS).fetch(request))
        } else {
            Observable.empty()
        }
    }

    /**
     * Allocates the assets of the shared ref and the available recordings on the given channel to their
     * content type and returns them ordered by [ContentType].
     */
    private fun allocateReplayOptions(sharedRef: ContentData, channelId: String): List<ContentData> {
        val assets = sharedRef.getAssets()
        if (ValidationUtils.isEmpty(assets)) {
            return emptyList()
        }
        for (asset in assets) {
            // Only replayable programs on the playing channel (case-insensitive) are considered as
            // replays.
            if ("program" == asset.refType && channelId.equals(asset.programData.channel_id, true) &&
                    ContentPredicates.isReplayable(asset)
            ) {
                // && binds tighter than ||, so this reads (start over enabled and available) or
                // catchup available.
                if (asset.isStartOverEnabled() && asset.isStartOverAvailable() || asset.isCatchupAvailable()) {
                    addToType(ContentType.REPLAY, asset)
                }
                // A matching program never falls through to the VOD check, even when it was not
                // added as a replay.
                continue
            }
            if (asset.isVod()) {
                addToType(ContentType.VOD, asset)
            }
        }
        // we add only available recording to list of replay options.
        for (recording in RecordingUtils.getRecordingsForSharedRef(sharedRef.id)) {
            // Recordings from other channels or not yet available are skipped. Finished ones go to
            // COMPLETED_RECORDING, the rest to ONGOING_RECORDING.
            if (channelId.equals(recording.channel_id, true) && RecordingUtils.isRecordedOrOngoing(recording)) {
                addToType(
                        if (RecordingUtils.isRecorded(recording)) ContentType.COMPLETED_RECORDING
                        else ContentType.ONGOING_RECORDING,
                        ContentDataMapper.fromRecording(recording)
                )
            }
        }
        // Groups are ordered by enum declaration: VOD, COMPLETED_RECORDING, REPLAY,
        // ONGOING_RECORDING.
        val keys = contentsByType.keys.sortedWith(ContentTypeComparator())
        return keys.map { type ->
            val contents: List<ContentData>? = contentsByType[type]
            when {
                contents == null || contents.isEmpty() -> emptyList()
                contents.size == 1 -> contents
                // a group with one rating only keeps its preferred option
                hasSameRating(contents) -> listOfNotNull(contents.maxWithOrNull(Comparator { first, second ->
                    compareReplayOptions(first, second)
                }))
                else -> contents
            }
        }.flatten()
    }

    private fun hasSameRating(contents: List<ContentData>): Boolean {
        // Starting empty lets the first content pass without a comparison, so a one-item list
        // counts as one rating.
        var previousRating = ""
        for (content in contents) {
            val rating = childProtectionRating(content)
            if (ValidationUtils.hasText(previousRating) && previousRating != rating) {
                return false
            }
            previousRating = rating
        }
        return true
    }

    /**
     * Program data takes precedence over recording data, then VOD data, and an empty string is
     * returned when none is set.
     */
    private fun childProtectionRating(data: ContentData): String {
        val programData = data.programData
        if (programData != null) {
            return programData.child_protection_rating
        }
        val recordingData = data.recordingData
        if (recordingData != null) {
            return recordingData.child_protection_rating
        }
        val vodData = data.vodData
        return if (vodData != null) {
            vodData.child_protection_rating
        } else {
            ""
        }
    }

    /**
     * The branch is chosen by first's type only. Used with maxWithOrNull, the latest-starting program
     * wins, but the recording comparison is reversed so the earliest-starting recording wins.
     * Other types compare equal, and maxWithOrNull then keeps the first item.
     */
    private fun compareReplayOptions(first: ContentData, second: ContentData): Int = when {
        "program" == first.refType -> first.getStartTime().compareTo(second.getStartTime())
        "recording" == first.refType -> {
            val recording = first.recordingData
            second.recordingData.recording_start_time.compareTo(recording.recording_start_time)
        }
        else -> 0
    }

    class ContentTypeComparator : Comparator<ContentType> {
        override fun compare(first: ContentType, second: ContentType) = first.ordinal.compareTo(second.ordinal)
    }
}
