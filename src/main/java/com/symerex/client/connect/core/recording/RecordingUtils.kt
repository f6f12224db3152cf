package com.symerex.client.connect.core.recording

import app.resources.LogHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ChannelIdQuery
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.LiteProgramQuery
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.OptionalResult
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper as RecordingMeterModel
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils as CommonUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import app.disk.LocalizedStrings as Dictionary
import sections.RecordingSections
import sections.ScheduledSections

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.TreeMap

import kotlin.Pair
import kotlin.math.max
import kotlin.math.min

/**
 * Stateless helpers that read recording state from RecordingManager's store and the app services,
 * and turn it into flags, time windows and display strings.
 */
object RecordingUtils {
    @JvmField
    val TAG: String = RecordingUtils::class.java.simpleName
    /**
     * Sorts by season number parsed as an integer, so "2" comes before "10". A null or non-numeric
     * season sorts last, for example "3" before "S1".
     */
    @JvmField
    val EPISODE_COMPARATOR_BY_SEASON: Comparator<ProgramData> =
        Comparator { r1: ProgramData, r2: ProgramData ->
            parseIntOrMax(r1.season_number).compareTo(parseIntOrMax(r2.season_number))
        }
    @JvmField
    val FIRST_RECORDING_COMPARATOR: Comparator<Recording> =
        Comparator<Recording> { r1: Recording, r2: Recording -> (r1.start_time - r2.start_time).toInt() }
    /**
     * Ascending by expiry_time, with an expiry_time of 0 (never expires) ranked last;
     * maxWithOrNull with this comparator picks the recording that expires last.
     */
    @JvmField
    val TIME_WINDOW_FROM_RECORDING_COMPARATOR: Comparator<Recording> =
        Comparator<Recording> { r1: Recording, r2: Recording ->
            (if (r1.expiry_time == 0L) Long.MAX_VALUE else r1.expiry_time)
                .compareTo(if (r2.expiry_time == 0L) Long.MAX_VALUE else r2.expiry_time)
        }

    /**
     * Returns true only when some recording tied to the content is ongoing in the isOngoing sense,
     * whether by status or by being scheduled and airing now.
     */
    fun hasOngoingRecording(contentData: ContentData): Boolean {
        when (contentData.type) {
            ContentData.Type.INDIVIDUAL_RECORDING -> return isOngoing(contentData.recordingData)

            ContentData.Type.PROGRAM -> {
                val recording: Recording? = getRecordingForProgram(contentData.id)
                if (recording != null && isOngoing(recording)) {
                    return true
                }
            }

            else ->                 // note: only run through conditions below if the given content is
                // not already an individual recording or program
                if ("shared_ref" == contentData.refType) {
                    val sharedId: String = contentData.sharedRefId!!
                    // Any ongoing recording of the shared item is enough. The min pick only turns
                    // "at least one" into a non-null value.
                    val itemRecordings: List<Recording> = getRecordingsForSharedRef(sharedId)
                    if (CommonUtils.isNotEmptyCollection(itemRecordings)) {
                        val ongoingRecording: Recording? = itemRecordings.asSequence()
                            .filter { r: Recording -> isOngoing(r) }
                            .minWithOrNull(FIRST_RECORDING_COMPARATOR)
                        if (ongoingRecording != null) {
                            return true
                        }
                    }
                }
        }
        return false
    }

    fun hasSeriesRecording(contentData: ContentData): Boolean {
        if (contentData.seriesId != null) {
            val manager: RecordingManager = AppManager.dependencies.getRecordingManager()
            if (RecordingManager.getSeriesRecording(contentData.seriesId!!) != null) {
                return true
            }
        }
        return false
    }

    /**
     * Playback needs a non-zero start, a non-zero end unless the status is exactly "ongoing", a
     * rec_uid, either channel id, and a media_id. This "ongoing" check is case-sensitive, unlike
     * the one in isOngoing.
     */
    fun hasStreamInfo(recording: Recording): Boolean {
        return (recording.recording_start_time != 0L && (recording.recording_end_time != 0L || "ongoing" == recording.recording_status) && CommonUtils.isNotEmpty(
            recording.rec_uid
        ) && (CommonUtils.isNotEmpty(recording.backend_channel_id) || CommonUtils.isNotEmpty(recording.channel_id)) && CommonUtils.isNotEmpty(
            recording.media_id
        ))
    }

    fun hasStreamInfoAndSku(recording: Recording): Boolean {
        return hasStreamInfo(recording) && CommonUtils.isNotEmpty(recording.sku_id)
    }

    /**
     * A completed recording is full when it starts exactly at the program start and ends at or
     * after the program end. For a program of 1000..4600, a recording of 1000..4700 is full and
     * 1010..4700 is not. An ongoing recording has no final end yet, so only its start is compared.
     */
    fun isFullRecording(recording: Recording): Boolean {
        val isCompleted: Boolean = "completed".equals(recording.recording_status, ignoreCase = true)
        val isOngoing: Boolean = "ongoing".equals(recording.recording_status, ignoreCase = true)

        // the program boundaries are within the recording boundaries
        val boundariesAligned: Boolean = (recording.recording_start_time == recording.start_time)
                && (recording.recording_end_time >= recording.end_time)

        return (isCompleted && boundariesAligned) || (isOngoing && recording.recording_start_time == recording.start_time)
    }

    /**
     * With a null channelId, any stored series recording id is enough, even one the store can no
     * longer resolve. Otherwise a series recording matches only with the same channel_id. A null
     * channel is skipped, and a non-empty channel that the EPG loader does not know is skipped
     * too.
     */
    @JvmStatic
    fun hasScheduledRecordingOnChannel(seriesId: String?, channelId: String?): Boolean {
        if (seriesId == null || seriesId.isEmpty()) {
            return false
        }
        val recordingIds: List<String>? = RecordingManager.recordingStorage.findSeriesRecordingIds(seriesId)
        if (recordingIds == null || recordingIds.isEmpty()) {
            return false
        }

        // without a channel id to match, any series recording counts
        if (channelId == null) {
            // DMA mode lookup; its result does not affect the outcome
            AppManager.dependencies.getEpgDmaManager().mode
            return true
        }
        for (recordingId: String in recordingIds) {
            val recording: SeriesRecording? = RecordingManager.recordingStorage.findSeriesRecordingById(recordingId)
            if (recording == null) {
                continue
            }

            val recordingChannelId: String? = recording.channel_id
            // An empty channel id skips the EPG check but can still equal an empty channelId.
            if (recordingChannelId != null) {
                val epgDataLoader = AppManager.dependencies.getEpgChannelManager()
                if (recordingChannelId.isNotEmpty()) {
                    // skip series recordings on channels missing from the EPG
                    if (epgDataLoader.getChannel(recordingChannelId) == null) {
                        continue
                    }
                    AppManager.dependencies.getEpgDmaManager().mode
                }

                // check if both recording and program belong to the same channel
                if (recording.channel_id == channelId) {
                    return true
                }
            }
        }
        return false
    }

    fun isSeriesScheduled(seriesId: String?): Boolean {
        return hasScheduledRecordingOnChannel(seriesId, null)
    }

    /**
     * Throws on a null program. Strictly later than now, so a program that is airing is not
     * upcoming.
     */
    fun isUpcoming(program: ProgramData?): Boolean {
        return program!!.start_time > TimeUtils.getCurrentTime()
    }

    /**
     * Only SKUs starting with "CATCHUP" in any case are offered to findOfferId. If none match, it
     * gets an empty list. A null program or null sku_ids gives null without asking VendingManager.
     */
    fun getCatchupSku(program: ProgramData?): String? {
        if (program != null && program.sku_ids != null) {
            val catchupOnlySKUs: MutableList<String> = ArrayList<String>()
            for (skuId: String in program.sku_ids) {
                if (skuId.startsWith("CATCHUP", ignoreCase = true)) {
                    catchupOnlySKUs.add(skuId)
                }
            }
            return VendingManager.getInstance().findOfferId(catchupOnlySKUs)
        }
        return null
    }

    /**
     * Sorts the list from getRecordingsForSharedRef in place with FIRST_RECORDING_COMPARATOR, then
     * takes the head. No recordings gives null.
     */
    fun getFirstRecordingForSharedContent(sharedRefId: String): Recording? {
        val sharedRecordings: List<Recording> = getRecordingsForSharedRef(sharedRefId).toMutableList()   // sorted in place below: none is an empty read-only list

        Collections.sort(sharedRecordings as MutableList<Recording>, FIRST_RECORDING_COMPARATOR)

        return if (CommonUtils.isNotEmptyList(sharedRecordings)) {
            sharedRecordings.get(0)
        } else {
            null
        }
    }

    /**
     * Looks only at recordings that pass isRecorded. On equal expiry the first in store order
     * wins, and nothing recorded gives null.
     */
    fun getHighestExpiryRecordingForSharedContent(sharedId: String): Recording? {
        val sharedRecordings: List<Recording> = getRecordingsForSharedRef(sharedId)
        return sharedRecordings.asSequence()
            .filter { r: Recording -> isRecorded(r) }
            .maxWithOrNull(TIME_WINDOW_FROM_RECORDING_COMPARATOR)
    }

    /**
     * The recorded copy of a shared item that stays available longest (see
     * getHighestExpiryRecordingForSharedContent); no shared id gives null.
     */
    /** Every stored recording of the shared reference [sharedRefId] (its assets' recordings). */
    @JvmStatic
    fun getRecordings(sharedRefId: String): List<Recording> = getRecordingsForSharedRef(sharedRefId)

    @JvmStatic
    fun getLatestExpiringRecording(sharedRefId: String?): Recording? =
        if (sharedRefId == null) null else getHighestExpiryRecordingForSharedContent(sharedRefId)

    /**
     * First series recording in store order; an empty or unknown seriesId gives null.
     */
    fun getSeriesRecording(seriesId: String): SeriesRecording? {
        val scheduledRecordings: List<SeriesRecording> = getSeriesRecordings(seriesId)
        return if (CommonUtils.isNotEmptyList(scheduledRecordings)) {
            scheduledRecordings.get(0)
        } else {
            null
        }
    }

    fun getCatchupDetails(programId: String) =
        AppManager.dependencies.getContentApi()
            .getCatchupDetails(
                programId,
                false
            )
            .map(CatchupDetailsMapper.INSTANCE)

    /** The catch-up recording of the program [programId] (Success), or Failure when it has none ([getCatchupDetails]). */
    @JvmStatic
    fun fetchCatchupDetails(programId: String): Single<Result2<Recording>> = getCatchupDetails(programId)

    fun getRecordingForProgram(programId: String): Recording? {
        return RecordingManager.recordingStorage.findRecordingByProgramId(programId)
    }

    /** Same as [hasScheduledRecording]. */
    @JvmStatic
    fun isScheduledRecording(contentData: ContentData): Boolean = hasScheduledRecording(contentData)

    fun hasScheduledRecording(contentData: ContentData): Boolean {
        when (contentData.type) {
            ContentData.Type.INDIVIDUAL_RECORDING -> return isScheduled(contentData.recordingData)
            ContentData.Type.PROGRAM -> {
                val program: ProgramData? = contentData.program
                if (program != null) {
                    val recording: Recording? = getRecordingForProgram(program.id)
                    if (recording != null) {
                        return isScheduled(recording)
                    }
                }
            }
            else -> {}
        }
        return false
    }

    fun isDiscontinuity(recording: Recording?): Boolean {
        return "discontinuity" == recording?.recording_status
    }

    /**
     * Completed, partial and discontinuity statuses count at once, compared case-sensitively. A
     * scheduled or ongoing recording counts only after its program window has passed, that is when
     * it is neither in the future nor airing, which means end_time is before now.
     */
    @JvmStatic
    fun isRecorded(recording: Recording): Boolean {
        return "completed" == recording.recording_status
                || "partial" == recording.recording_status
                || isDiscontinuity(recording)
                || isScheduled(recording) && !isFutureRecording(recording) && !isAiring(recording)
                || isOngoing(recording) && !isFutureRecording(recording) && !isAiring(recording)
    }

    /**
     * The status "ongoing" matches in any case. A scheduled recording also counts as ongoing while
     * its program is airing.
     */
    fun isOngoing(recording: Recording): Boolean {
        return "ongoing"
            .equals(
                recording.recording_status,
                ignoreCase = true
            ) || isScheduled(recording) && isAiring(
            recording
        )
    }

    /**
     * Both bounds are inclusive: at start_time and at end_time exactly the recording is airing.
     */
    @JvmStatic
    fun isAiring(recording: Recording): Boolean {
        val startTime: Long = recording.start_time
        val endTime: Long = recording.end_time
        val currentTime: Long = TimeUtils.getCurrentTime()
        return startTime <= currentTime && currentTime <= endTime
    }

    fun isFutureRecording(recording: Recording): Boolean {
        return recording.start_time > TimeUtils.getCurrentTime()
    }

    fun isRecordedOrOngoing(recording: Recording): Boolean {
        return isRecorded(recording) || isOngoing(recording)
    }

    /** A recording has something to play once it is recorded or being recorded (the same as [isRecordedOrOngoing]). */
    fun isRecordingPlayable(recording: Recording): Boolean = isRecordedOrOngoing(recording)

    /**
     * Exact-case statuses only; an ongoing recording has no recorded content by this test.
     */
    fun hasRecordedContent(recording: Recording): Boolean {
        return listOf("completed", "discontinuity", "partial").contains(recording.recording_status)
    }

    /**
     * An expiry_time of 0 means the recording never expires. It stays valid up to and including
     * the expiry instant.
     */
    fun isNotExpired(recording: Recording): Boolean {
        return recording.expiry_time == 0L
                || recording.expiry_time >= TimeUtils.getCurrentTime()
    }

    /**
     * Usage comes in minutes and the config limits in hours. For example, with 600 minutes
     * allotted (10 h), max_dnd_limit_in_hrs 20, a threshold of 2 and 480 DND minutes (8 h), 8 >=
     * 10 - 2 gives true. Allotments above the max never report the limit, and null DND usage
     * counts as 0.
     */
    fun isDndLimitReached(
        recordingMeterModel: RecordingMeterModel,
        clientConfig: ClientConfig
    ): Boolean {
        val exceptionalMax: Int =
            clientConfig.getInt("max_dnd_limit_in_hrs")
        val threshold: Int =
            clientConfig.getInt("recording_limit_threshold_in_hrs")
        val recorderUsageSummary: RecordingUsageSummary = recordingMeterModel.recordingUsageSummary
        // usage values are in minutes, the configured limits in hours
        val allotedHours: Float = recorderUsageSummary.time_alloted / 60.0f
        val usedByDndRecordings: Float =
            (recorderUsageSummary.time_used_by_dnd_recordings ?: 0L) / 60.0f

        return allotedHours <= exceptionalMax && usedByDndRecordings >= allotedHours - threshold
    }

    /**
     * A scheduled recording that is longer than the recording time left on the account (the stored
     * usage summary counts minutes; start and end times are seconds). RecordingCardPresenter (its
     * only user) then shows [getStorageWarning] under the card.
     */
    @JvmStatic
    fun hasStorageWarning(recording: Recording?): Boolean {
        if (recording == null || !isScheduled(recording)) return false
        val summary = RecordingManager.recordingStorage.getUsageSummary() ?: return false
        return (recording.end_time - recording.start_time) / 60 > summary.time_available
    }

    /** The text of the storage warning ([hasStorageWarning]) for [recording]. */
    @JvmStatic
    fun getStorageWarning(recording: Recording?): String =
        LogHelper.getString(com.symerex.client.connect.core.R.string.recording_storage_warning)

    fun isScheduled(recording: Recording): Boolean {
        return "scheduled"
            .equals(
                recording.recording_status,
                ignoreCase = true
            )
    }

    fun hasRecording(program: ProgramData?): Boolean {
        return program != null && null != getRecordingForProgram(program.id)
    }

    /**
     * Checks run in order: recording disabled, then channel absent from the EPG, then no recording
     * and neither upcoming nor live. An empty channel id skips the EPG check. A program that has
     * already ended but has a recording passes the third check.
     */
    @JvmStatic
    fun isRecordable(program: ProgramData?): Boolean {
        if (null == program || !program.is_recording_enabled) {
            return false
        }
        val channelId: String = program.channel_id
        val epgDataLoader = AppManager.dependencies.getEpgChannelManager()
        if (channelId.isNotEmpty()) {
            if (epgDataLoader.getChannel(channelId) == null) {
                // the channel not available to user therefore program not recordable
                return false
            }
            // DMA mode lookup; its result does not affect the outcome
            AppManager.dependencies.getEpgDmaManager().mode
        }
        AppManager.dependencies.getEpgDmaManager().mode
        if (!hasRecording(program) && !isUpcoming(program) && !isProgramLive(program)) {
            return false
        }

        // A live program close to its end is not recordable.
        return !isProgramLive(program) || program.end_time - TimeUtils.getCurrentTime() > 300L
    }

    fun isProgramLive(program: ProgramData): Boolean {
        val startTime: Long = program.start_time
        val endTime: Long = program.end_time
        val currentTime: Long = TimeUtils.getCurrentTime()
        return startTime <= currentTime && currentTime <= endTime
    }

    /**
     * Null channel ids are passed to listToCSV as they are, one entry per series recording in
     * store order.
     */
    fun getSeriesChannelIdsCsv(
        seriesID: String
    ): String {
        val seriesRecordings: List<SeriesRecording> = getSeriesRecordings(seriesID)
        val channelIdList: MutableList<String?> = ArrayList<String?>()
        for (recording: SeriesRecording in seriesRecordings) {
            channelIdList.add(recording.channel_id)
        }
        return CommonUtils.listToCSV(",", channelIdList)
    }

    /**
     * Returns "" for no recordings or for trash usage that is null, 0 or -1. Minutes become hours
     * with at most one decimal: 90 gives "1.5" and 60 gives "1", and "1" takes the singular hour
     * text.
     */
    @JvmStatic
    fun getTrashTimeUsedMessage(recordingCount: Int, usageSummary: RecordingUsageSummary): String {
        if (recordingCount <= 0) {
            return ""
        }
        val timeUsedByTrash: Long? = usageSummary.time_used_by_trash_can_recordings
        if (timeUsedByTrash == null || timeUsedByTrash == 0L || timeUsedByTrash == -1L) {
            return ""
        }
        val minutesInHours: Float = timeUsedByTrash / 60.0f
        val usageCalculated: String = DecimalFormat("0.#").format(minutesInHours.toDouble())
        val dictionary: Dictionary = AppManager.dependencies.getLocalizedStrings()
        val replacements = HashMap<String, String>()
        replacements.put("{NUMBER_OF_RECORDING}", recordingCount.toString())
        replacements.put("{HOURS_USED}", usageCalculated)
        // singular or plural recording text
        replacements.put(
            "{RECORDING_TEXT}",
            if (recordingCount == 1) dictionary.getString(2132018772) else dictionary.getString(2132018188)
        )
        replacements.put("{HOUR_TEXT}", getHourText(usageCalculated, dictionary))
        return dictionary.formatWithReplacements(2132019011, replacements)
    }

    /**
     * Primary items come first, then secondary; flattenScheduledSections uses the reverse order.
     */
    fun flattenRecordingSections(sections: RecordingSections?): ArrayList<ContentData> {
        val list = ArrayList<ContentData>()
        if (sections != null) {
            val primary: List<ContentData> = sections.primary
            val secondary: List<ContentData> = sections.secondary
            if (primary.isNotEmpty() || secondary.isNotEmpty()) {
                if (primary.isNotEmpty()) {
                    list.addAll(primary)
                }
                if (secondary.isNotEmpty()) {
                    list.addAll(secondary)
                }
            }
        }
        return list
    }

    @JvmStatic
    fun getDndTimeUsedMessage(recordingCount: Int, usageSummary: RecordingUsageSummary): String {
        if (recordingCount <= 0) {
            return ""
        }
        val timeUsedByDnd: Long? = usageSummary.time_used_by_dnd_recordings
        if (timeUsedByDnd == null || timeUsedByDnd == 0L) {
            return ""
        }
        val exceptionalMax: Int = AppManager.dependencies.getClientConfig()
            .getInt("max_dnd_limit_in_hrs")
        val minutesInHours: Float = timeUsedByDnd / 60.0f
        val usageCalculated: String = DecimalFormat("0.#").format(minutesInHours.toDouble())
        val dictionary: Dictionary = AppManager.dependencies.getLocalizedStrings()
        val replacements = HashMap<String, String>()
        replacements.put("{NUMBER_OF_RECORDING}", recordingCount.toString())
        replacements.put("{HOURS_USED}", usageCalculated)
        replacements.put("{MAX_DND_LIMIT}", exceptionalMax.toString())
        // singular or plural recording text
        replacements.put(
            "{RECORDING_TEXT}",
            if (recordingCount == 1) dictionary.getString(2132018772) else dictionary.getString(2132018188)
        )
        replacements.put("{HOUR_TEXT}", getHourText(usageCalculated, dictionary))
        return dictionary.formatWithReplacements(2132019012, replacements)
    }

    /**
     * Secondary items come first here, the opposite of flattenRecordingSections.
     */
    fun flattenScheduledSections(sections: ScheduledSections?): ArrayList<ContentData> {
        val list = ArrayList<ContentData>()
        if (sections != null) {
            val primary: List<ContentData> = sections.primary
            val secondary: List<ContentData> = sections.secondary
            if (primary.isNotEmpty() || secondary.isNotEmpty()) {
                if (secondary.isNotEmpty()) {
                    list.addAll(secondary)
                }
                if (primary.isNotEmpty()) {
                    list.addAll(primary)
                }
            }
        }
        return list
    }

    /**
     * Only the exact string "1" is singular. The "0.#" format never yields "1.0", so whole
     * one-hour values always reach this branch.
     */
    fun getHourText(usageCalculated: String?, dictionary: Dictionary): String {
        // singular hour text for "1", plural otherwise
        return dictionary.getString(if ("1" == usageCalculated) 2132017910 else 2132018187)
    }

    /**
     * A channel resolves to its current EPG program. A shared_ref with no elements is loaded from
     * SHARED_REF_DETAILS, and singleOrError fails if that source emits no item or more than one. A
     * lite program is expanded only when no full program is present. Anything else is returned as
     * is.
     */
    fun getFullContentData(contentData: ContentData): Single<ContentData> {
        if (contentData.type == ContentData.Type.CHANNEL) {
            // channel content is mapped from its current EPG program
            return EpgUtils.getCurrentProgram(contentData.id).map { epgProgram ->
                ContentDataMapper.fromProgram(epgProgram.program)
            }
        } else if ("shared_ref" == contentData.refType
            && CommonUtils.isEmptyCollection(
                contentData.children
            )
        ) {
            // shared ref content without elements
            val request =
                ChannelIdQuery(contentData.id)
            @Suppress("UNCHECKED_CAST")
            return (ContentDataSourceFactory.createSource2(
                ContentDataSource.Type.SHARED_REF_DETAILS
            ) as ContentDataSource<ChannelIdQuery>)
                .load(request)
                .singleOrError()
        } else {
            val liteProgram = contentData.liteProgram
            if (contentData.program == null && liteProgram != null) {
                // if previous conditions did not apply and the content has a lite program
                // try to fetch the full program and map its content
                return EpgUtils.getProgramDetails(LiteProgramQuery(liteProgram))
                    .map { epgProgram ->
                        ContentDataMapper.fromProgram(epgProgram.program)
                    }
            }
        }
        // if none of the above conditions apply, return the data that was passed through
        return Single.just(contentData)
    }

    /**
     * A null or scheduled recording gives 0. An ongoing recording ends at the earlier of now and
     * the program end_time, not recording_end_time. With a start of 1000, end_time 5000 and now
     * 3000, the result is 2000. A negative span is clamped to 0.
     */
    fun getRecordedDuration(recording: Recording?): Long {
        var timeDuration: Long = 0
        if (recording != null && !isScheduled(recording)) {
            val recordingRange: TimeWindow = getRecordingTimeRange(recording)
            val recodingFormOngoing: Boolean = recording.recording_status
                .equals("ongoing", ignoreCase = true)
            val endTime: Long =
                if (recodingFormOngoing) min(TimeUtils.getCurrentTime(), recording.end_time) else recordingRange.endTime
            timeDuration = max(0L, endTime - recordingRange.startTime)
        }
        return timeDuration
    }

    /**
     * Drops recordings on delete hold and any that are neither recorded nor ongoing; ids the store
     * cannot resolve are already skipped.
     */
    fun getRecordedSeriesRecordings(seriesId: String): List<Recording> {
        val allSeriesRecordings: List<Recording> = getRecordingsForSeries(seriesId)
        if (CommonUtils.isEmptyCollection(allSeriesRecordings)) {
            return emptyList()
        }
        val filteredSeriesRecordings: MutableList<Recording> = LinkedList<Recording>()
        for (recording: Recording in allSeriesRecordings) {
            if (isRecordedOrOngoing(recording) && !recording.delete_on_hold) {
                filteredSeriesRecordings.add(recording)
            }
        }
        return filteredSeriesRecordings
    }

    /**
     * "scheduled" is matched case-sensitively here. The current time is read once, so every
     * recording is compared to the same instant.
     */
    fun getListOfIndividuallyScheduledEpisodeRecordingsForSeries(seriesId: String): List<Recording> {
        val recordings: List<Recording> =
            getRecordingsForSeries(seriesId)
        if (CommonUtils.isEmptyCollection(recordings)) {
            return emptyList()
        }
        val currentTime: Long = TimeUtils.getCurrentTime()
        val scheduledRecordings: List<Recording> = recordings.asSequence()
            .filter { recording: Recording -> "scheduled" == recording.recording_status }
            .filter { scheduledRecording: Recording -> scheduledRecording.start_time > currentTime }
            .toList()
        return scheduledRecordings
    }

    /**
     * Needs the feature flag, recorded content, the mark not already set, and content whose
     * endTime is already past.
     */
    fun canMarkDoNotDelete(contentData: ContentData): Boolean {
        val recording: Recording? = contentData.recordingData
        return (ClientUtils.isDoNotDeleteSupported() && null != recording
                && !recording.do_not_delete && hasRecordedContent(recording) && (contentData.endTime < TimeUtils.getCurrentTime()))
    }

    fun isDoNotDelete(recording: Recording?): Boolean {
        return (ClientUtils.isDoNotDeleteSupported() && null != recording && recording.do_not_delete && hasRecordedContent(recording))
    }

    /**
     * Movies are grouped by lowercase title and others by lowercase series name. Groups are
     * ordered by natural String order and each group by episode and then title. Any exception
     * returns the input list unchanged.
     */
    fun sortByTitle(contentDataList: ArrayList<ContentData>): List<ContentData> {
        try {
            val dataByCategory = LinkedHashMap<String, MutableList<ContentData>>()
            for (item: ContentData in contentDataList) {
                // Category
                var sortCategory: String
                if (ContentData.ContentType.MOVIE == item.contentType) {
                    sortCategory = item.title.lowercase()
                } else {
                    sortCategory = item.seriesName.lowercase()
                }
                var list: MutableList<ContentData>? = dataByCategory.get(sortCategory)
                if (list == null) {
                    list = ArrayList<ContentData>()
                    dataByCategory.put(sortCategory, list)
                }
                list.add(item)
            }

            // Sort the category
            val sortedDataByCategory =
                TreeMap<String, MutableList<ContentData>>(dataByCategory)

            // Restore to recording list
            val sortedRecordingList: MutableList<ContentData> = ArrayList<ContentData>()
            for (entry: MutableMap.MutableEntry<String, MutableList<ContentData>> in sortedDataByCategory.entries) {
                val categoryRecordings: MutableList<ContentData> = entry.value
                sortedRecordingList.addAll(
                    categoryRecordings.sortedWith(
                        EpisodeNumberComparator(SeasonNumberComparator())
                    )
                )
            }
            return sortedRecordingList
        } catch (e: Exception) {
            e.printStackTrace()
            return contentDataList
        }
    }

    val recordingLimitStatusPath: String
        get() {
            // The scheme comes from the dictionary; only the two placeholders are replaced.
            val scheme: String = AppManager.dependencies.getLocalizedStrings().getString(2132018853)
            val path: String = "{scheme}://app/@/navigate/managerecording/{savedRecording}".replace("{scheme}", scheme)
            return path.replace("{savedRecording}", FlowAction.TARGET.SAVED_RECORDING.target!!)
        }

    /**
     * When recordingData is missing, the result is always rebuilt through fromRecording, even if
     * no recording exists for the program.
     */
    fun withRecordingData(contentData: ContentData): ContentData {
        var enrichedData: ContentData = contentData
        if (enrichedData.recordingData == null) {
            val individualRecording: Recording? =
                RecordingManager.recordingStorage.findRecordingByProgramId(enrichedData.program?.id)
            enrichedData = ContentDataMapper.fromRecording(individualRecording, enrichedData.program, false)
        }
        return enrichedData
    }

    fun isContentWatched(data: ContentData?): Boolean {
        return null != data && data.recordingData != null && isWatched(data.recordingData)
    }

    /**
     * A null is_watched counts as not watched, and so does a watched flag on a recording without
     * recorded content.
     */
    fun isWatched(recording: Recording?): Boolean {
        return (null != recording && recording.is_watched != null && recording.is_watched && hasRecordedContent(
            recording
        ))
    }

    /**
     * Series recording ids that no longer resolve in the store are skipped, so the result can be
     * shorter than the id list.
     */
    @JvmStatic
    fun getSeriesRecordings(seriesId: String): List<SeriesRecording> {
        if (CommonUtils.isEmpty(seriesId)) {
            return emptyList()
        }
        val seriesRecordingIds: List<String>? =
            RecordingManager.recordingStorage.findSeriesRecordingIds(seriesId)
        if (CommonUtils.isEmptyCollection(seriesRecordingIds)) {
            return emptyList()
        }
        val mutableListOf: MutableList<SeriesRecording> = LinkedList<SeriesRecording>()
        if (seriesRecordingIds != null) {
            for (id: String in seriesRecordingIds) {
                val seriesRecording: SeriesRecording? = RecordingManager.recordingStorage.findSeriesRecordingById(id)
                if (seriesRecording != null) {
                    mutableListOf.add(seriesRecording)
                }
            }
        }
        return mutableListOf
    }

    @JvmStatic
    fun getNextScheduledStart(contentData: ContentData): Long {
        return getNextScheduledRecordingStartEndTime(contentData).first
    }

    /**
     * The duration is cut to Int, divided by 60 as an integer, then by 60.0. For example, 5400
     * gives 90, then 1.5, shown as "1.5", and 5459 gives the same, since the leftover under 60 is
     * dropped.
     */
    fun getSavedTimeMessage(recording: Recording?): String {
        if (recording == null) {
            return ""
        }
        val dictionary: Dictionary = AppManager.dependencies.getLocalizedStrings()
        val parameters = HashMap<String, String>()
        val time: String = DecimalFormat("0.#")
            .format((getRecordedDuration(recording).toInt() / 60 / 60.0f).toDouble())

        parameters.put("{SAVED_HOURS}", time)
        parameters.put("{HOUR_TEXT}", getHourText(time, dictionary))
        return dictionary.formatWithReplacements(2132018794, parameters)
    }

    /**
     * Only elements of objectType "program" that are still upcoming are kept, ordered by season
     * with unnumbered seasons last.
     */
    @JvmStatic
    fun getUpcomingPrograms(contentData: ContentData): ArrayList<ProgramData> {
        val programs = ArrayList<ProgramData>()
        val elements: List<ContentData>? = contentData.children
        if (CommonUtils.isNotEmptyList(elements)) {
            for (element: ContentData in elements!!) {
                if (element.refType == "program") {
                    val program: ProgramData? = element.program
                    if (program != null && isUpcoming(program)) {
                        //If program is upcoming, add it to the list
                        programs.add(program)
                    }
                }
            }
        }
        Collections.sort(programs, EPISODE_COMPARATOR_BY_SEASON)
        return programs
    }

    fun getRecordingStatus(program: ProgramData?): String {
        var recordingStatus: String = ""
        if (program != null) {
            val recording: Recording? = RecordingManager.recordingStorage.findRecordingByProgramId(program.id)
            if (recording != null) {
                recordingStatus = recording.recording_status
            }
        }
        return recordingStatus
    }

    /**
     * Only channels the EPG loader knows are returned, using the EPG channel's id.
     */
    fun getSeriesChannelIds(seriesId: String): List<Any?> {
        val seriesRecordings: List<SeriesRecording> =
            getSeriesRecordings(seriesId)

        if (CommonUtils.isEmptyCollection(seriesRecordings)) {
            return emptyList()
        }
        val channelIds: MutableList<Any?> = LinkedList()
        for (seriesRecording: SeriesRecording in seriesRecordings) {
            val channel = AppManager.dependencies.getEpgChannelManager()
                .getChannel(seriesRecording.channel_id)
            if (channel != null) {
                channelIds.add(channel.id)
            }
        }
        return channelIds
    }

    class TimeWindow(@JvmField val startTime: Long, @JvmField val endTime: Long)

    /**
     * Returns (-1, -1) when nothing is found. For a shared_ref, the upcoming program is chosen by
     * lowest season, not by time. A future scheduled recording then replaces it if there was none
     * or if it starts earlier.
     */
    fun getNextScheduledRecordingStartEndTime(contentData: ContentData): Pair<Long, Long> {
        val startTimestamp: Long = -1L
        val endTimestamp: Long = -1L
        var timeWindow: Pair<Long, Long> =
            Pair(startTimestamp, endTimestamp)

        if ("shared_ref" == contentData.refType) {
            // Check upcoming program first
            val programs: ArrayList<ProgramData> = getUpcomingPrograms(contentData)
            if (CommonUtils.isNotEmptyList(programs)) {
                val upcomingProgram: ProgramData? = programs.asSequence()
                    .filter { upcoming: ProgramData -> hasScheduledRecordingOnChannel(upcoming.series_id, upcoming.channel_id) }
                    .minWithOrNull(EPISODE_COMPARATOR_BY_SEASON)
                if (upcomingProgram != null) {
                    timeWindow = Pair(upcomingProgram.start_time, upcomingProgram.end_time)
                }
            }

            // Check recordings
            val sharedId: String = contentData.sharedRefId!!
            val recordings: List<Recording> = getRecordingsForSharedRef(sharedId)
            if (CommonUtils.isNotEmptyList(recordings)) {
                val upcomingRecording: Recording? = recordings.asSequence()
                    .filter { recording -> "scheduled" == recording.recording_status && isFutureRecording(recording) }
                    .minWithOrNull(FIRST_RECORDING_COMPARATOR)

                // A first value below 0 means no program was found above.
                if (upcomingRecording != null && (timeWindow.first < 0L || timeWindow.first > upcomingRecording.start_time)) {
                    // Use the recording as the upcoming program
                    timeWindow =
                        Pair(upcomingRecording.start_time, upcomingRecording.end_time)
                }
            }
        } else if ("program" == contentData.refType) {
            // A program qualifies when it is upcoming and either has its own scheduled recording
            // or its series is scheduled on its channel.
            val upcomingProgram: ProgramData? = contentData.program
            if (upcomingProgram != null && (("scheduled"
                        == getRecordingStatus(upcomingProgram) && isUpcoming(upcomingProgram)) ||  // program in future, scheduled
                        (hasScheduledRecordingOnChannel(
                            upcomingProgram.series_id,
                            upcomingProgram.channel_id
                        ) && isUpcoming(upcomingProgram)))
            ) {
                timeWindow = Pair(upcomingProgram.start_time, upcomingProgram.end_time)
            }
        }
        return timeWindow
    }

    fun getRecordingsForSeries(seriesId: String): List<Recording> {
        if (CommonUtils.isEmpty(seriesId)) {
            return emptyList()
        }
        val recordingIds: List<String>? =
            RecordingManager.recordingStorage.findRecordingIdsForSeries(seriesId)
        if (CommonUtils.isEmptyCollection(recordingIds)) {
            return emptyList()
        }
        val mutableListOf: MutableList<Recording> = LinkedList<Recording>()
        if (recordingIds != null) {
            for (id: String in recordingIds) {
                val seriesRecording: Recording? = RecordingManager.getRecording(id)
                if (seriesRecording != null) {
                    mutableListOf.add(seriesRecording)
                }
            }
        }
        return mutableListOf
    }

    /**
     * Recording ids that RecordingManager cannot resolve are dropped silently.
     */
    fun getRecordingsForSharedRef(sharedRefId: String): List<Recording> {
        if (CommonUtils.isEmpty(sharedRefId)) {
            return emptyList()
        }
        val recordingIds: List<String>? =
            RecordingManager.recordingStorage.findRecordingIdsBySharedRefId(sharedRefId)
        if (CommonUtils.isEmptyCollection(recordingIds)) {
            return emptyList()
        }
        val mutableListOf: MutableList<Recording> = LinkedList<Recording>()
        for (id: String in recordingIds!!) {
            val seriesRecording: Recording? = RecordingManager.getRecording(id)
            if (seriesRecording != null) {
                mutableListOf.add(seriesRecording)
            }
        }
        return mutableListOf
    }

    /**
     * A positive recording_start_time selects the recording's own start and end together.
     * Otherwise the program's start and end are used, even if only one recording field is set.
     */
    @JvmStatic
    fun getRecordingTimeRange(recording: Recording): TimeWindow {
        val startTime: Long
        val endTime: Long
        if (recording.recording_start_time > 0) {
            startTime = recording.recording_start_time
            endTime = recording.recording_end_time
        } else {
            startTime = recording.start_time
            endTime = recording.end_time
        }
        return TimeWindow(startTime, endTime)
    }

    fun hasCompletedRecording(contentData: ContentData): Boolean {
        when (contentData.type) {
            ContentData.Type.INDIVIDUAL_RECORDING -> return isRecorded(contentData.recordingData)
            ContentData.Type.PROGRAM -> {
                val recording: Recording? = getRecordingForProgram(contentData.id)
                if (recording != null) {
                    return isRecorded(recording)
                }
            }
            else -> {}
        }
        return false
    }

    /**
     * The last chunk may be shorter: 5 ids with a size of 2 give [2, 2, 1]. chunked throws if
     * chunkSize is not positive.
     */
    fun chunkIds(chunkSize: Int, ids: List<String>): Observable<List<String>> {
        return Observable.fromIterable(ids.chunked(chunkSize))
    }

    fun parseIntOrMax(value: String?): Int {
        return value?.toIntOrNull() ?: Int.MAX_VALUE
    }

    /**
     * Looks up the program one unit after the recording window ends, on the same channel. Ids
     * starting with "_tba_" and programs with neither catchup nor startover emit
     * OptionalResult.Empty, so the stream still emits one value.
     */
    fun getNextCatchupProgram(currentCatchupRecording: Recording): Observable<Any> {
        val recordingBoundaries = getRecordingTimeRange(currentCatchupRecording)
        val program: Observable<Any> =
            AppManager.dependencies.getEpgChannelManager()
                .getProgramAt(
                    1L + recordingBoundaries.endTime, currentCatchupRecording.channel_id,
                    true
                )
                .toObservable().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .flatMap<Any> { nextProgramData: ProgramData ->
                    if (!nextProgramData.id
                            .startsWith("_tba_")
                        && (nextProgramData.is_catchup_enabled || nextProgramData.is_startover_enabled)
                    // program available in catchup
                    ) {
                        return@flatMap getCatchupDetails(nextProgramData.id)
                            .toObservable()
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .map(NextCatchupProgramMapper(nextProgramData))
                    }

                    // program not available in catchup
                    LogManager.getLogger()
                        .log(
                            TAG,
                            "Could not fetch next available catchup program for Channel {} with start time {}",
                            currentCatchupRecording.channel_id,
                            recordingBoundaries.endTime + 1L
                        )
                    return@flatMap Observable.just(OptionalResult.Empty.instance)
                }
        return program
    }

    fun getRecordingOwnerNickName(contentData: ContentData): String {
        var profileId = ""
        // matched by ContentData.Type ordinal
        when (contentData.type?.ordinal) {
            6 -> profileId = contentData.recordingData.profile_id
            3, 5, 7 -> {
                val seriesRecording: SeriesRecording? = getSeriesRecording(contentData.seriesId)
                if (seriesRecording != null) {
                    profileId = seriesRecording.profile_id
                }
            }
        }
        var profile: Profile? = if (CommonUtils.isNotEmpty(profileId)) {
            AppManager.dependencies.getProfileManager().getProfile(profileId)
        } else {
            null
        }
        // An empty id or an unknown profile falls back to the admin profile. The !! throws if that
        // is also null.
        if (profile == null) {
            profile = AppManager.dependencies.getProfileManager().adminProfile
        }
        return profile!!.user_nick_name
    }

    fun getRecording(recordingId: String): Recording? {
        return RecordingManager.getRecording(recordingId)
    }

    /** The deleted recordings in one list: movies first, then episodes (the order of flattenRecordingSections). */
    @JvmStatic
    fun mergeContentLists(data: ManageRecordingsViewModel.DeletedData?): ArrayList<ContentData> {
        val list = ArrayList<ContentData>()
        if (data != null) {
            list.addAll(data.movies)
            list.addAll(data.episodes)
        }
        return list
    }

    /** The saved recordings in one list: episodes first, then movies (the order of flattenScheduledSections). */
    @JvmStatic
    fun mergeContentListsReversed(data: ManageRecordingsViewModel.SavedData?): ArrayList<ContentData> {
        val list = ArrayList<ContentData>()
        if (data != null) {
            list.addAll(data.episodes)
            list.addAll(data.movies)
        }
        return list
    }

    /** The series' recordings that are still to come or recording now: scheduled or ongoing. */
    @JvmStatic
    fun getActiveRecordingsForSeries(seriesId: String): List<Recording> =
        getRecordingsForSeries(seriesId).filter { isScheduled(it) || isOngoing(it) }

    /** A linear item whose airing (or recording window) has ended. */
    @JvmStatic
    fun isContentFinished(contentData: ContentData): Boolean =
        contentData.isLinear() && contentData.endTime < TimeUtils.getCurrentTime()

    /**
     * A recording that has recorded nothing yet can be stopped without asking: stopping it loses
     * nothing. One with recorded content (or none known) is confirmed first.
     */
    @JvmStatic
    fun canStopSilently(recording: Recording?): Boolean =
        recording != null && getRecordedDuration(recording) <= 0L

    /** The names of the channels the series is recorded on, in the series recordings' order. */
    @JvmStatic
    fun getSeriesChannelNames(seriesId: String): List<String> {
        val channelManager = AppManager.dependencies.getEpgChannelManager()
        return getSeriesRecordings(seriesId).mapNotNull { channelManager.getChannel(it.channel_id)?.name }.distinct()
    }

    /** The recording with the id [id], else the one of the program [id]; empty when neither exists. */
    @JvmStatic
    fun findRecordings(id: String): List<Recording> =
        listOfNotNull(getRecording(id) ?: getRecordingForProgram(id))

    /** The series recordings of the series [id], in store order. */
    @JvmStatic
    fun findSeriesRecordings(id: String): List<SeriesRecording> = getSeriesRecordings(id)

    /** The first series recording of the series [id], null when there is none. */
    @JvmStatic
    fun findSeriesRecording(id: String): SeriesRecording? = getSeriesRecording(id)

    /** The series has a series recording (a rule recording its episodes); no series id gives false. */
    @JvmStatic
    fun isSeriesRecording(seriesId: String?): Boolean =
        !seriesId.isNullOrEmpty() && RecordingManager.getSeriesRecording(seriesId) != null

    /**
     * Whether recording, else the program's own recording, is being recorded now (see
     * [isOngoing]); false without either.
     */
    @JvmStatic
    fun isRecording(programId: String?, recording: Recording?): Boolean {
        val found = recording ?: if (programId.isNullOrEmpty()) null else getRecordingForProgram(programId)
        return found != null && isOngoing(found)
    }

    /** The id of the program's recording, null when the program has none. */
    @JvmStatic
    fun findRecordingId(programId: String?): String? =
        if (programId.isNullOrEmpty()) null else getRecordingForProgram(programId)?.id

    /**
     * What plays after [recording] on its channel: the program airing when the recording ends,
     * with its own recording if there is one. Result2.Empty without a recording; the Single fails
     * when the guide has no program then.
     */
    @JvmStatic
    fun fetchRecording(recording: Recording?): Single<Result2<Pair<ProgramData, Recording?>>> {
        if (recording == null) return Single.just(Result2.Empty)
        val end = getRecordingTimeRange(recording).endTime
        return AppManager.dependencies.epgRepository.getProgramAt(end, recording.channel_id, false)
            .map<Result2<Pair<ProgramData, Recording?>>> { program -> Result2.Success(Pair(program, getRecordingForProgram(program.id))) }
    }

    /** The stored recording of the program [programId]; the Single fails when there is none. */
    @JvmStatic
    fun loadStoredRecording(programId: String?): Single<Recording> = Single.fromCallable {
        (if (programId.isNullOrEmpty()) null else getRecordingForProgram(programId))
            ?: throw NoSuchElementException("No recording of program $programId")
    }

    /**
     * The recording a catch-up request plays for the program [programId]: the stored one, else its
     * catch-up recording ([fetchCatchupDetails]'s Success); the Single fails when it has neither.
     */
    @JvmStatic
    fun loadRecording(programId: String?): Single<Recording> = loadStoredRecording(programId).onErrorResumeNext { e ->
        if (programId.isNullOrEmpty()) Single.error(e) else fetchCatchupDetails(programId)
            .map { (it as? Result2.Success)?.value ?: throw NoSuchElementException("No catch-up recording of program $programId") }
    }

    /**
     * Reloads the recordings (joining a reload already pending) and emits [recording] as the store
     * holds it afterwards, or as given when the store no longer has it. Runs on the io scheduler;
     * an RxJava 1 Observable, as the phone player subscribes to it when a live recording ends.
     */
    @JvmStatic
    fun refreshRecording(recording: Recording): rx.Observable<Recording> = rx.Observable.fromCallable {
        RecordingManager.queueRecordingRefresh("refreshRecording").blockingAwait()
        RecordingManager.getRecording(recording.id) ?: recording
    }.subscribeOn(rx.schedulers.Schedulers.io())

    /**
     * A recording's status line (recording now, or recorded with gaps) is shown while it is being
     * recorded or when parts of it are missing; a null recording has none.
     */
    @JvmStatic
    fun shouldShowStatus(recording: Recording?): Boolean =
        recording != null && (isOngoing(recording) || isDiscontinuity(recording))

    /** Content can be deleted once its recording is finished (one still recording is stopped instead). */
    @JvmStatic
    fun isDeletable(content: ContentData): Boolean {
        val recording = content.recording ?: return false
        return isRecorded(recording)
    }

    /** The recording's air time as "start - end" in the user's time format (its times are in seconds). */
    @JvmStatic
    fun formatAirTime(recording: Recording): String {
        val window = getRecordingTimeRange(recording)
        return TimeUtils.formatTimeRange(window.startTime * 1000L, window.endTime * 1000L, 0,
            ClientUtils.is24HourTimeFormatEnabled(), com.symerex.client.connect.core.util.TimeFormatter.getCurrentFormat())
    }

    /** The recording's own window as the player shows it: its scheduled start and end, in seconds. */
    class DisplayRange(@JvmField val start: Long, @JvmField val end: Long)

    /** Whether the item has a scheduled recording (the analytics' scheduled-recording flag). */
    @JvmStatic
    fun getScheduledRecordingStatus(contentData: ContentData): Boolean = hasScheduledRecording(contentData)

    /** A recording from the details DTO: it has what playback needs (see [hasStreamInfo]). */
    @JvmStatic
    fun isWellFormedRecording(recording: Recording?): Boolean = recording != null && hasStreamInfo(recording)

    /** Being recorded now (see [isOngoing]). */
    @JvmStatic
    fun isRecordingOngoing(recording: Recording): Boolean = isOngoing(recording)

    /** The recording's program is on air now (see [isAiring]). */
    @JvmStatic
    fun isAiringNow(recording: Recording): Boolean = isAiring(recording)

    /** The airing that starts at [startTime] (seconds) is the one on [channelId] now, by the guide. */
    @JvmStatic
    fun isAiringNow(channelId: String?, startTime: Long): Boolean =
        AppManager.dependencies.getEpgChannelManager().getLiteProgram(channelId)?.startTime == startTime

    /** The program is on air now (see [isProgramLive]). */
    @JvmStatic
    fun isAiring(program: ProgramData): Boolean = isProgramLive(program)

    /** The recording has ended and holds what it recorded (see [isRecorded]). */
    @JvmStatic
    fun isRecordingFinished(recording: Recording): Boolean = isRecorded(recording)

    /** The scheduled window of the recording's program, which the player shows as its duration. */
    @JvmStatic
    fun getDisplayRange(recording: Recording): DisplayRange = DisplayRange(recording.start_time, recording.end_time)

    /** Whether the saved (do-not-delete) recordings have reached their limit (see [isDndLimitReached]). */
    @JvmStatic
    fun isDndThresholdReached(recordingMeterModel: RecordingMeterModel, clientConfig: ClientConfig): Boolean =
        isDndLimitReached(recordingMeterModel, clientConfig)

    /** The items grouped by title, as [sortByTitle] orders them. */
    @JvmStatic
    fun groupByTitle(contentDataList: ArrayList<ContentData>): ArrayList<ContentData> = ArrayList(sortByTitle(contentDataList))

    /** The item with its recording data attached (see [withRecordingData]). */
    @JvmStatic
    fun attachRecordingData(contentData: ContentData): ContentData = withRecordingData(contentData)

    /**
     * The item a recording's details page is opened for: the recording's content, whose contentId is
     * the recorded program's id (see [withRecordingData]).
     */
    @JvmStatic
    fun getDetailsReference(contentData: ContentData): ContentData = withRecordingData(contentData)

    /** The program has a recording (see [hasRecording]). */
    @JvmStatic
    fun isProgramRecorded(program: ProgramData?): Boolean = hasRecording(program)

    /** The same as [isProgramRecorded], in the form the recordable-programs filter calls it (app.cache.CallbackAdapter kind 18). */
    @JvmStatic
    fun isRecorded(program: ProgramData?): Boolean = hasRecording(program)

    /** The first recording of the shared item (see [getFirstRecordingForSharedContent]). */
    @JvmStatic
    fun getFirstSharedRecording(sharedRefId: String): Recording? = getFirstRecordingForSharedContent(sharedRefId)

    /** Start and end, in seconds, of the item's next scheduled airing or recording; (-1, -1) when none. */
    @JvmStatic
    fun getNextScheduledStartEndTime(contentData: ContentData): Pair<Long, Long> = getNextScheduledRecordingStartEndTime(contentData)

    /** The recording has recorded content: completed, partial or with gaps (see [hasRecordedContent]). */
    @JvmStatic
    fun isRecordingComplete(recording: Recording): Boolean = hasRecordedContent(recording)

    /** The item has a recording going on now (see [hasOngoingRecording]). */
    @JvmStatic
    fun isRecordingInProgress(contentData: ContentData): Boolean = hasOngoingRecording(contentData)
    /** The first of the series' series recordings ([getSeriesRecordings]), or null when it has none. */
    @JvmStatic
    fun getFirstSeriesRecording(seriesId: String): SeriesRecording? = getSeriesRecordings(seriesId).firstOrNull()

    /**
     * [isSeriesRecording] for a content's series reference (the phone recording actions dialog):
     * only a "series" reference (or one without a type) can have a series recording.
     */
    @JvmStatic
    fun isSeriesRecording(seriesId: String?, refType: String?): Boolean =
        (refType == null || refType == "series") && isSeriesRecording(seriesId)

    /**
     * How long (s) the recording has been running: now less its recording start (the time base of
     * [isProgramLive]). app.content3.ContentMapper kind 3 compares it with recording_delay_sec.
     */
    @JvmStatic
    fun getDelaySeconds(recording: Recording): Long = TimeUtils.getCurrentTime() - recording.recording_start_time
}
