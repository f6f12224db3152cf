package com.symerex.client.connect.core.recording

import android.annotation.SuppressLint
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.media.RecordingEvent
import com.symerex.client.connect.core.login.DeferredTask
import com.symerex.client.connect.core.util.FeatureFlags
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.rest.data.CreateSeriesChannelInfo
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecordingResponse
import com.symerex.client.rest.data.UpdateSeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.core.dto.ErrorWrapper
import io.objectbox.query.QueryBuilder
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.util.ExceptionHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import app.content3.ResponseMapper
import querying.QueryFilters
import remote.RecordingApiService
import app.recording3.ObjectBoxRecordingDao
import app.recording3.ObjectBoxRecordingDao.RecordingQueryPager
import app.recording3.RecordingDao
import retrofit2.HttpException

object RecordingManager {

    @JvmField
    val TAG: String = RecordingManager::class.java.simpleName

    @JvmField
    val recordingStatuses = setOf(
        "completed",
        "discontinuity",
        "partial",
        "ongoing"
    )

    @JvmField
    val sourceTypes = listOf(
        "netpvr"
    )

    @JvmField
    var quotaType: QuotaType = QuotaType.ZERO

    @JvmField
    val recordingChanges: PublishSubject<QuotaChange> =
        PublishSubject.create<QuotaChange>()
    @JvmField
    val contentUpdates: PublishSubject<ContentData> = PublishSubject.create<ContentData>()
    lateinit var recordingStorage: RecordingDao

    lateinit var scheduledEpisodeLoader: ScheduledEpisodeLoader

    lateinit var programSource: ChannelFilter

    lateinit var api: RecordingApiService

    @JvmField
    var recordingsLoaded: Boolean = false

    @JvmField
    var recordingsActive: Boolean = false

    @JvmField
    var seriesRecordingsActive: Boolean = false

    @JvmField
    val listeners = ArrayList<EpgViewCallbacks>()

    /**
     * Loads program data for the recordings in chunks of 50 recordings.
     */
    @JvmStatic
    fun fetchRecordingSeries(recordings: List<Recording>): Observable<ContentData> {
        // Empty input makes no request and completes without emitting.
        return if (!StringUtils.isEmpty(recordings)) {
            // Recordings are searched 50 ids at a time, so 120 recordings make 3 requests (50, 50,
            // 20). concatMapEager runs them together but emits in chunk order, and a failed chunk
            // becomes an empty search result instead of ending the stream.
            Observable.fromIterable(recordings.chunked(50)).concatMapEager { listOfRecording ->
                val ids = listOfRecording.map { recording -> recording.program_id }
                RecordingRxUtils.wrapRequest(api.search(StringUtils.join(",", ids)).toObservable())
                    .onErrorReturn(EmptySearchResult.INSTANCE)
                    .flatMap(SearchResultMapper(listOfRecording))
            }
        } else {
            Observable.empty()
        }
    }

    @JvmStatic
    fun fetchEpisodeRecordingsWithSeriesData(recordings: List<Recording>): Observable<List<ContentData>> {
        // Series fields overwrite the recording's values only when the series was found. Otherwise
        // the plain recording mapping is kept.
        val attachSeriesData = { rec: Recording, seriesMap: Map<String, SeriesData> ->
            val seriesData = seriesMap[rec.series_id]
            val contentData = ContentDataMapper.fromRecording(rec)

            if (seriesData != null) {
                contentData.network = seriesData.network
                contentData.images = seriesData.images
                contentData.startOfAvailability = seriesData.start_of_availability
                contentData.metadataRootId = seriesData.metadata_root_id
                contentData.providerNetworks = seriesData.provider_networks
                contentData.genreList = seriesData.genre_list
                contentData.organisation = seriesData.organisation
                contentData.seriesData = seriesData
            }

            contentData
        }

        // Recordings with an empty series id are left out of the lookup. Duplicate ids are not
        // removed.
        val seriesIds = recordings.asSequence()
            .filter { it.series_id.isNotEmpty() }
            .map { recording -> recording.series_id }
            .toList()

        // When no recording has a series id, nothing is emitted at all, not even the recordings
        // without series data.
        return if (seriesIds.isNotEmpty()) {
            // Series are fetched 30 ids at a time, so 65 ids make 3 requests (30, 30, 5).
            RecordingUtils.chunkIds(30, seriesIds)
                .concatMapEager(SeriesFetchFunctions.FETCH_SERIES_CHUNK)
                .flatMap(RecordingFunctions.FLATTEN_SERIES)
                .toList()
                .toObservable()
                .map { seriesList -> recordings.map { attachSeriesData(it, seriesList.associateBy { series -> series.series_id }) } }
        } else {
            Observable.empty()
        }
    }

    @JvmStatic
    fun loadProgramRecordingState(programId: String) = Single.zip(
        programSource.loadRecording(programId)
            .flatMap(ProgramLookupMapper(programId))
            .doOnSuccess(RecordingOptionalConsumer<Any>(programId)),
        Single.fromCallable(RecordingLookupCallable(programId, 1))
            .map(RemindTrackerMapper.INSTANCE)
            .subscribeOn(Schedulers.io())
            .onErrorReturn(ResponseMapper(18) as io.reactivex.rxjava3.functions.Function<Throwable, Any>),
        ProgramRecordingZipper.INSTANCE
    )

    /**
     * Notifies listeners when a delete occurs.
     */
    fun notifyDeleteListeners(operation: String, recording: Recording?) {
        // The match ignores case and covers only "delete", so "soft_delete" and "permanent_delete"
        // notify no listener.
        if ("delete".equals(operation, ignoreCase = true)) {
            for (callbacks in listeners) {
                callbacks.onRecordingDeleted()
            }
        }
    }

    fun isUpdateAction(recoveryAction: String): Boolean {
        // Everything except create and the two delete actions counts as an update, including
        // "cancel", "soft_delete", "recover" and unknown strings.
        return recoveryAction != "create" && recoveryAction != "permanent_delete" && recoveryAction != "delete"
    }

    /**
     * Performs Recording Update locally based on recovery action
     */
    @JvmStatic
    fun modifyLocalRecording(individualRecording: Recording?, recordingAction: String, softDeleted: Boolean) {
        individualRecording ?: return

        // A cancelled recording that is soft deleted is kept and saved, not removed. Unknown
        // actions are only logged and storage stays unchanged.
        when (recordingAction) {
            "cancel" -> if(softDeleted) recordingStorage.saveRecording(individualRecording) else recordingStorage.deleteRecording(individualRecording)
            "create" -> recordingStorage.saveRecording(individualRecording)
            "permanent_delete", "delete" -> recordingStorage.deleteRecording(individualRecording)
            "recover", "soft_delete", "update" -> recordingStorage.saveRecording(individualRecording)
            else -> AppLogger.getInstance().log(TAG, "modifyLocalIndividualRecordings {$recordingAction} not matched")
        }
    }

    @JvmStatic
    fun handleSeriesRepeat(seriesRecording: SeriesRecording, operation: String) {
        // Nothing is reloaded or deleted unless repeat recording sync is enabled.
        if (!FeatureFlags.isRepeatRecordingSyncEnabled()) {
            return
        }

        // Scheduled episodes of the series are reloaded in the background.
        when (operation) {
            "cancel", "create" -> {
                // For create and cancel, episodes are reloaded only when repeats are not allowed.
                // The request is fire and forget on the io scheduler, its result is ignored and
                // errors are only logged.
                if (!seriesRecording.allow_repeat_recording) {
                    val ids = listOf(seriesRecording.series_id)
                    val request = scheduledEpisodeLoader
                    request.loadScheduledEpisodesForSeries(ids)
                        .flatMap(EpisodeLoadMapper(true, request))
                        .map(EpisodeResultMapper.INSTANCE)
                        .subscribeOn(Schedulers.io())
                        .subscribe(RecordingRxUtils.IGNORE_RESULT, SeriesSyncConsumers.LOG_ERROR)
                }
            }

            "update" -> {
                // Allowing repeats drops the stored scheduled episodes for the series. Disallowing
                // them reloads the episodes instead.
                if (seriesRecording.allow_repeat_recording) {
                    recordingStorage.deleteScheduledEpisodesForSeries(seriesRecording.series_id)
                } else {
                    val ids = listOf(seriesRecording.series_id)
                    val request = scheduledEpisodeLoader
                    request.loadScheduledEpisodesForSeries(ids)
                        .flatMap(EpisodeLoadMapper(true, request))
                        .map(EpisodeResultMapper.INSTANCE)
                        .subscribeOn(Schedulers.io())
                        .subscribe(RecordingRxUtils.IGNORE_RESULT, SeriesSyncConsumers.LOG_ERROR)
                }
            }
        }

    }

    /**
     * Performs Recording Update locally based on recovery action
     */
    @Synchronized fun updateLocalSeriesRecording(seriesRecording: SeriesRecording?, recordingAction: String) {

        // Synchronized on the object, so concurrent responses apply their saves and deletes one at
        // a time.
        if (seriesRecording == null) return
        when (recordingAction) {
            "cancel" -> recordingStorage.deleteSeriesRecording(seriesRecording)
            "create" -> recordingStorage.saveSeriesRecording(seriesRecording)
            "update" -> recordingStorage.saveSeriesRecording(seriesRecording)
            else -> AppLogger.getInstance().log(TAG, "modifyLocalSeriesRecordings {$recordingAction} not matched")
        }
    }

    /**
     * Refreshes the recording usage summary (quota): the backend's usage_summary.json, asked with [tag] as the
     * request context (REC-118 answers as an empty summary), is stored and sets [quotaType];
     * [RecordingUsageObserver] tells quota upgrades and downgrades on [recordingChanges], flagged with [notifyUser].
     */
    @JvmStatic
    @JvmOverloads
    fun scheduleSeries(tag: String? = null, notifyUser: Boolean = false): Completable {
        return Completable.fromSingle(Single.defer(RecordingSupplier<io.reactivex.rxjava3.core.SingleSource<RecordingUsageSummary>>(tag.orEmpty(), 1))
            .onErrorResumeNext(RecordingErrorMapper.MOBI_ERROR_MAPPER as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.SingleSource<RecordingUsageSummary>>)
            .doOnSuccess(RecordingUsageObserver<Any>(notifyUser)))
            .subscribeOn(Schedulers.io())
    }

    fun handleSeriesResponse(response: SeriesRecordingResponse, operation: String,
                             seriesName: String
    ) {

        val seriesId = response.series_id
        val recordingList = mutableListOf<SeriesRecording>()
        val recordingChannels = mutableListOf<String>()
        val failedChannels = mutableListOf<String>()
        val errorList = mutableListOf<ErrorWrapper>()

        // An entry with an error counts as a failed channel and its recording is ignored. Only
        // entries without an error are saved and published.
        for (seriesInfo in response.series_recording_info) {
            seriesInfo.error?.let {
                errorList.add(it)
                failedChannels.add(seriesInfo.channel_id)
            } ?: run {
                recordingList.add(seriesInfo.series_recording)
                recordingChannels.add(seriesInfo.channel_id)
            }
        }

        // The series id must be present when any channel succeeded, or this throws. The stored
        // series recording is read before this response's recordings are saved, and a missing
        // series reads as no repeat.
        val wasRepeat = if (recordingList.isNotEmpty()) {
            getSeriesRecording(seriesId!!)?.allowRepeatRecording ?: false
        } else false

        for (recording in recordingList) {
            // Only new series recordings get a creation time, set before the local save so the
            // stored copy carries it.
            if (operation == "create") {
                recording.creation_time = TimeUtils.getCurrentTime()
            }
            updateLocalSeriesRecording(recording, operation)
            val updatedData = ContentDataMapper.fromSeriesRecording(recording)
            contentUpdates.onNext(updatedData)
        }

        // Tracking, the event log and repeat handling happen once per response, keyed on the first
        // successful recording. The ids and channels of all successful recordings are joined with
        // commas.
        recordingList.getOrNull(0)?.let { seriesRecording ->
            if (recordingChannels.isNotEmpty()) {
                // Handling multiple channel services
                val recordingScheduledIds = recordingList.map { it.id }
                AppLogger.getInstance().recordingTracker.update(seriesRecording,
                    StringUtils.join(",", recordingScheduledIds),
                    StringUtils.join(",", recordingChannels))

                logRecordingEvent(operation)

                // Repeat handling runs for every create, and otherwise only when the repeat flag
                // differs from the stored value.
                if ("create" == operation || wasRepeat != seriesRecording.allow_repeat_recording) {
                    handleSeriesRepeat(seriesRecording, operation)
                }
            }
        }

        // The return binds as (channels succeeded and the first recording covers all channels) or
        // (no errors). Any other mix of failures falls through and throws, even when some channels
        // succeeded.
        if (recordingChannels.isNotEmpty() && recordingList.getOrNull(0)?.is_series_across_all_channels == true ||
            errorList.isEmpty()) return

        // The first argument is 1 for every operation except "create", which gives 0, and the
        // third tells whether any channel succeeded. wrapOrThrow throws an Error directly and
        // otherwise hands back a throwable, wrapped in a RuntimeException when checked.
        throw ExceptionHelper.wrapOrThrow(
            RecordingException(if ("create" != operation) 1 else 0, errorList, recordingList.isNotEmpty())
                .apply {
                    seriesName.let {
                        this.seriesName = it
                    }
                    successfulChannelIds = recordingChannels
                    failedChannelIds = failedChannels
                })
    }

    @JvmStatic
    fun toChannelInfos(seriesRecording: SimplifiedSeriesRecording): List<CreateSeriesChannelInfo> {
        // One entry with a null channel id stands for all channels. Otherwise there is one entry
        // per channel, and an empty channel list yields no entries.
        if (seriesRecording.isSeriesAcrossAllChannels) {
            return listOf(CreateSeriesChannelInfo(null, seriesRecording.allowRepeatRecording,
                seriesRecording.postRollDuration, true, seriesRecording.keepAtMost))
        }
        return seriesRecording.channelIds.map { channelId ->
            CreateSeriesChannelInfo(channelId, seriesRecording.allowRepeatRecording,
                seriesRecording.postRollDuration, false, seriesRecording.keepAtMost)
        }
    }

    @JvmStatic
    fun logRecordingEvent(operation: String?) {
        when (operation) {
            "cancel" -> AppLogger.getInstance().logEvent(RecordingEvent("Cancelled Recording"))
            "create" -> AppLogger.getInstance().logEvent(RecordingEvent("Scheduled Recording"))
            "delete" -> AppLogger.getInstance().logEvent(RecordingEvent("Deleted Recording"))
            "update" -> AppLogger.getInstance().logEvent(RecordingEvent("Updated Recording"))
            else -> AppLogger.getInstance().log(TAG, "logRecordingInfo {$operation} not matched")
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun executeRecording(recording: Recording, cpId: String?, recoveryAction: String,
                         translateHttpErrors: Boolean = true, reportException: Boolean? = null): Completable {
        // fromCallable defers the request until subscription, so building this Completable sends
        // nothing.
        var wrappedCompletable = Completable.fromSingle(Single.fromSupplier(DeferredTask(recording, cpId,
            reportException, recoveryAction))
                .flatMap(RecordingResponseMapper(recording, recoveryAction)))
        if (translateHttpErrors) {
            wrappedCompletable = wrappedCompletable.onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
        } else if (reportException == true) {
            wrappedCompletable = wrappedCompletable.onErrorResumeNext(RecordingErrorResumers.RECORDING_OPERATION)
        }
        // doOnComplete runs only after the operation finishes without error, so local bookkeeping
        // is skipped on failure.
        return wrappedCompletable.subscribeOn(Schedulers.io())
            .doOnComplete(RecordingCompletionAction(recording, recoveryAction))
    }

    @JvmStatic
    fun performProgramRecording(dataInfo: ProgramData, cpId: String?, recoveryAction: String,
                                translateHttpErrors: Boolean = true, reportException: Boolean? = null): Completable {
        // The id is null for "create", "" when no stored recording matches the program, and
        // otherwise the stored recording's id.
        val userRecordingId = if (recoveryAction == "create") null else RecordingUtils.getRecordingForProgram(dataInfo.id)?.id ?: ""

        var wrappedCompletable: Completable =
            Single.fromCallable(RecordingManagerCallable(dataInfo, userRecordingId, cpId, reportException, recoveryAction))
                .flatMap(RecordingMapperFunction(recoveryAction, userRecordingId, dataInfo))
                .ignoreElement()
        // HTTP translation takes precedence. reportException only selects its resume path when
        // translateHttpErrors is false, and with both off, errors pass through unchanged.
        if (translateHttpErrors) {
            wrappedCompletable = wrappedCompletable.onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
        } else if (reportException == true) {
            wrappedCompletable = wrappedCompletable.onErrorResumeNext(RecordingErrorResumers.RECORDING_OPERATION)
        }
        return wrappedCompletable.subscribeOn(Schedulers.io())
            .doOnComplete(ProgramRecordingCompletionAction(userRecordingId, dataInfo, recoveryAction))
    }

    /**
     * Updates recording.
     *
     * @param contentData Content data to record
     * @return Completable of the operation
     */
    @JvmStatic
    fun updateRecording(contentData: ContentData, reportException: Boolean): Completable =
        contentData.programData?.let {
            // Program data wins over a recording when both are set. Updates skip HTTP translation,
            // so errors reach the caller through the reportException path or untouched.
            performProgramRecording(it, null, "update", false, reportException)
        } ?: run {
            contentData.recording?.let {
                executeRecording(it, null, "update", false, reportException)
            } ?: run {
                Completable.error(IllegalArgumentException("Can not perform Update Recording Operation"))
            }
        }

    @JvmStatic
    fun updateSeriesRecordings(seriesId: String): Completable {
        // Without a stored series recording there is nothing to update, so this fails without any
        // request.
        val seriesRecording: SimplifiedSeriesRecording = getSeriesRecording(seriesId)
            ?: return Completable.error(IllegalStateException("No Series Recording found for series id: $seriesId"))

        // acrossAllChannels decides whether updateSeriesChannels uses its single-request path or
        // its chunked path.
        return updateSeriesChannels(seriesRecording.seriesId, seriesRecording.channelIds.toList(),
            seriesRecording.isSeriesAcrossAllChannels)
    }

    @JvmStatic
    fun updateSeriesChannels(seriesId: String, channelIds: List<String>,
                             reportException: Boolean): Completable {
        val completables: MutableList<Completable>
        // This branch sends every channel in one request, whatever the count.
        if (reportException) {
            return Single.fromSupplier(
                CancelSeriesRecordingCallable(seriesId, channelIds, true))
                .flatMapCompletable(SeriesUpdateCompleter.INSTANCE)
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
        } else {
            completables = ArrayList<Completable>()
            // Channels are sent 20 per request and merged, so 45 channels make 3 concurrent calls
            // (20, 20, 5). The merge fails on the first error, and an empty list completes at
            // once.
            for (list in channelIds.chunked(20)) {
                completables.add(Single.fromSupplier(CancelSeriesRecordingCallable(seriesId, list,
                    false)).flatMapCompletable(SeriesUpdateCompleter.INSTANCE).onErrorResumeNext(
                    MobiErrorException.translateHttpExceptionCompletable3()).subscribeOn(
                    Schedulers.io())
                    .subscribeOn(Schedulers.io()))
            }

            return Completable.merge(completables)
        }
    }

    /**
     * Starts recording.
     *
     * @param contentInfo Content data to record
     * @return Completable of the operation
     */
    fun startRecording(contentInfo: ContentData): Completable =
        contentInfo.programData?.let {
            performProgramRecording(it, null, "create")
        } ?: run {
            contentInfo.recording?.let {
                executeRecording(it, null, "create")
            } ?: run {
                Completable.error(IllegalArgumentException("Can not perform Start Recording Operation"))
            }
        }

    /**
     * Cancel recording.
     *
     * @param contentData Content data to cancel recording
     * @return Completable of the operation
     */
    fun cancelRecording(contentData: ContentData): Completable =
        contentData.programData?.let {
            performProgramRecording(it, null, "cancel")
        } ?: run {
            contentData.recording?.let {
                executeRecording(it, null, "cancel")
            } ?: run {
                Completable.error(IllegalArgumentException("Can not perform Cancel Recording Operation"))
            }
        }

    @JvmStatic
    fun deleteSeriesRecording(seriesName: String, seriesRecording: SimplifiedSeriesRecording?): Completable {
        return Completable.fromSingle(Single.defer { api.updateSeriesRecording(UpdateSeriesRecording(seriesRecording!!.seriesId, sourceTypes, toChannelInfos(seriesRecording))) }
            .doOnSuccess { response -> handleSeriesResponse(response, "update", seriesName) })
            .onErrorResumeNext(RecordingFunctions.SERIES_ERROR_RESUME).subscribeOn(Schedulers.io())
    }

    /**
     * Delete recording.
     *
     * @param contentData Content data to delete recording
     * @return Completable of the operation
     */
    fun deleteRecording(contentData: ContentData, permanent: Boolean = false): Completable =
        contentData.programData?.let {
            // With soft delete enabled, HTTP errors are not translated. reportException stays
            // null, so no other resume applies either.
            performProgramRecording(it, null, getDeleteAction(permanent), !FeatureFlags.isSoftDeleteEnabled())
        } ?: kotlin.run {
            contentData.recording?.let {
                executeRecording(it, null, getDeleteAction(permanent), !FeatureFlags.isSoftDeleteEnabled())
            } ?: run {
                Completable.error(IllegalArgumentException("Can not perform Delete Recording Operation"))
            }
        }

    /**
     * The stored recordings of a category ("tv", "movies", "" for both) whose airing has started,
     * newest first, leaving out the ones held for deletion; pages of [limit].
     */
    @JvmStatic
    fun queryFinishedRecordings(limit: Long, category: String): RecordingQueryPager =
        RecordingQueryPager(
            getRecordingDb().recordingBox.query()
                .apply {
                    with(Recording_._category) {
                        QueryFilters.applyCategory(this@apply, this@with, category)
                    }
                }
                .equal(Recording_.delete_on_hold, false)
                .less(Recording_.start_time, TimeUtils.getCurrentTime())
                .order(Recording_.start_time, QueryBuilder.DESCENDING)
                .build(), limit)

    @JvmStatic
    fun queryUpcomingRecordings(limit: Long): RecordingQueryPager =
        if (FeatureFlags.isDeleteOnHoldEnabled()) {
            RecordingQueryPager(
                getRecordingDb().recordingBox.query()
                    .equal(Recording_.delete_on_hold, false)
                    .greater(Recording_.recording_start_time, TimeUtils.getCurrentTime())
                    .order(Recording_.recording_start_time, QueryBuilder.DESCENDING)
                    .build(),
                limit)
        } else {
            RecordingQueryPager(
                getRecordingDb().recordingBox.query()
                    .greater(Recording_.recording_start_time, TimeUtils.getCurrentTime())
                    .order(Recording_.recording_start_time, QueryBuilder.DESCENDING)
                    .build(),
                limit)
        }

    @JvmStatic
    fun queryFutureRecordings(
        limit: Long,
        category: String
    ): RecordingQueryPager =
        RecordingQueryPager(
            getRecordingDb().recordingBox.query()
                .apply {
                    with(Recording_._category) {
                        QueryFilters.applyCategory(this@apply, this@with, category)
                    }

                }
                .greater(Recording_.start_time, TimeUtils.getCurrentTime())
                .order(Recording_.start_time)
                .build(), limit)


    @JvmStatic
    fun queryRecordingsByCategory(
        limit: Long,
        category: String
    ): RecordingQueryPager =
        if (FeatureFlags.isDeleteOnHoldEnabled()) {
            RecordingQueryPager(
                getRecordingDb().recordingBox.query()
                    .apply {
                        with(Recording_._category) {
                            QueryFilters.applyCategory(this@apply, this@with, category)
                        }
                    }
                    .equal(Recording_.delete_on_hold, false)
                    .less(Recording_.recording_start_time, TimeUtils.getCurrentTime())
                    .order(Recording_.recording_start_time, QueryBuilder.DESCENDING)
                    .build(), limit)
        } else {
            RecordingQueryPager(
                getRecordingDb().recordingBox.query()
                    .apply {
                        with(Recording_._category) {
                            QueryFilters.applyCategory(this@apply, this@with, category)
                        }
                    }
                    .less(Recording_.recording_start_time, TimeUtils.getCurrentTime())
                    .order(Recording_.recording_start_time, QueryBuilder.DESCENDING)
                    .build(), limit)
        }

    @JvmStatic
    fun querySoftDeletedRecordings(
        limit: Long,
        category: String
    ): RecordingQueryPager =
        RecordingQueryPager(
            getRecordingDb().recordingBox.query()
                .apply {
                    with(Recording_._category) {
                        QueryFilters.applyCategory(this@apply, this@with, category)
                    }
                }
                .equal(Recording_.delete_on_hold, true)
                .order(Recording_.soft_delete_time, QueryBuilder.DESCENDING)
                .build(), limit)

    @JvmStatic
    fun queryDoNotDeleteRecordings(
        limit: Long,
        category: String
    ): RecordingQueryPager =
        RecordingQueryPager(
            getRecordingDb().recordingBox.query()
                .apply {
                    with(Recording_._category) {
                        QueryFilters.applyCategory(this@apply, this@with, category)
                    }
                }
                .equal(Recording_.do_not_delete, true)
                .order(Recording_.recording_start_time, QueryBuilder.DESCENDING)
                .build(), limit)

    /**
     * All the query functions go through this, so they throw once recordingStorage is set to any
     * other implementation.
     */
    @JvmStatic
    fun getRecordingDb(): ObjectBoxRecordingDao =
        recordingStorage as? ObjectBoxRecordingDao
            ?: throw IllegalStateException("Recording storage implementation should be Recording DB!")

    fun parseSeriesError(e: HttpException): Completable {
        val errorResponse = e.response()

        // A response that is not an error response is returned as the original exception.
        if (!MobiRestUtility.isErrorResponse(errorResponse)) {
            return Completable.error(e)
        }

        val gson = GsonBuilder().create()

        return try {
            // The body is read once into a string and reused for the second parse, since a
            // response body can only be consumed once.
            val errorJson = errorResponse?.errorBody()?.string()
            val errorBody = gson.fromJson(errorJson, SeriesRecordingResponse::class.java)

            // Only the first series entry's error is reported.
            if (StringUtils.isNotEmpty(errorBody.series_recording_info)) {
                Completable.error(MobiErrorException(errorBody.series_recording_info[0].error, e))
            } else {
                Completable.error(MobiErrorException(gson.fromJson(errorJson, ErrorWrapper::class.java), e))
            }
        } catch (jsonSyntaxException: JsonSyntaxException) {
            Completable.error(MobiRestUtility.convertHttpException(e))
        }
    }

    /**
     * Fetches recording for given record id
     *
     * @param recordingId recordingId
     * @return Recording object for given id
     */
    @JvmStatic
    fun getRecording(recordingId: String): Recording? {
        return recordingStorage.findRecordingById(recordingId)
    }

    @JvmStatic
    fun getQuotaType(usageSummary: RecordingUsageSummary): QuotaType =
        when {
            // Order matters. A configured unlimited value that is positive maps to UNLIMITED
            // before the > 0 check can make it FIXED. Negatives other than -1 fall to ZERO, so 0 →
            // ZERO, -1 → UNLIMITED, 120 → FIXED, -5 → ZERO.
            usageSummary.time_alloted == 0L -> QuotaType.ZERO
            usageSummary.time_alloted == -1L || usageSummary.time_alloted == AppManager.dependencies.getClientConfig()
                .getLong("unlimited_storage_quota") -> QuotaType.UNLIMITED
            usageSummary.time_alloted > 0L -> QuotaType.FIXED
            else -> QuotaType.ZERO
        }

    @JvmStatic
    fun getRecordingChanges(): Observable<ContentData> = Observable.fromPublisher(
        contentUpdates.toFlowable(BackpressureStrategy.BUFFER))

    @JvmStatic
    fun getSeriesRecording(seriesId: String): SimplifiedSeriesRecording? {
        // All stored rows for the series are merged into one summary that takes the first row's
        // series id. No rows gives null.
        val seriesRecordingList = recordingStorage.findSeriesRecordingsBySeriesId(seriesId)
        return if (StringUtils.isNotEmpty(seriesRecordingList)) {
            SimplifiedSeriesRecording(seriesRecordingList.first().series_id).apply {
                for (recording in seriesRecordingList) {
                    this.updateFromRecording(recording)
                }
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun getDeleteAction(permanent: Boolean): String {
        // The soft delete flag selects the action strings. With it off, both permanent and
        // non-permanent requests send "delete".
        return if (FeatureFlags.isSoftDeleteEnabled()) {
                if (permanent) "permanent_delete" else "soft_delete"
            } else "delete"
    }


    /** The recording refresh asked for last, which later requests join until it ends; null when none is pending. */
    private var pendingRefresh: Completable? = null

    /**
     * Reloads the recordings from the recording repository ([programSource]) and the usage summary
     * ([scheduleSeries], which tells quota changes with [forceRefresh] as their notify flag). A request made while a
     * refresh is pending joins it, unless [forceRefresh] asks for a new load, which then starts once the
     * pending one has ended (failed or not). [tag] names the asker in the log.
     */
    @Synchronized
    fun queueRecordingRefresh(tag: String? = null, forceRefresh: Boolean = false): Completable {
        val pending = pendingRefresh
        if (pending != null && !forceRefresh) {
            AppLogger.getInstance().debug(TAG, "Recording refresh ({}) joins the pending one", tag)
            return pending
        }
        AppLogger.getInstance().debug(TAG, "Recording refresh ({}) queued, forced: {}", tag, forceRefresh)
        // The usage summary (quota) is refreshed with the recordings; its failure is logged and leaves the stored one.
        val load = programSource.load().mergeWith(scheduleSeries(tag, forceRefresh).doOnError(RecordingUsageErrorLogger::invoke).onErrorComplete())
        lateinit var refresh: Completable
        refresh = (if (pending != null) pending.onErrorComplete().andThen(load) else load)
            .doFinally { clearPendingRefresh(refresh) }
            .cache()
        pendingRefresh = refresh
        return refresh
    }

    @Synchronized
    private fun clearPendingRefresh(refresh: Completable) {
        if (pendingRefresh === refresh) {
            pendingRefresh = null
        }
    }

    /**
     * The record button's toggle by the program's recording state: its callers are the buttons that read "Cancel" on a
     * scheduled recording (RecordingActionHandler action 2) and "Stop" on one in progress (action 3, recordSingleProgram,
     * after its confirmation), and the episodes of a series pick, which have none. A scheduled recording is cancelled, one
     * in progress is stopped (what was recorded is kept), anything else is recorded (the "create" request of [startRecording]).
     */
    @JvmStatic
    fun scheduleRecording(contentData: ContentData): Completable =
        when (RecordingUtils.getRecordingStatus(contentData.programData).ifEmpty { contentData.recording?.recording_status.orEmpty() }) {
            "scheduled", "pending_recording_initiated" -> cancelRecording(contentData)
            "ongoing" -> stopRecording(contentData, false)
            else -> startRecording(contentData)
        }

    /**
     * Stops a recording in progress; what was recorded so far is kept. With [reportException] the
     * failure goes through the recording-operation error path instead of the HTTP translation.
     */
    @JvmStatic
    fun stopRecording(contentData: ContentData, reportException: Boolean): Completable =
        contentData.programData?.let {
            performProgramRecording(it, null, "stop", !reportException, reportException)
        } ?: contentData.recording?.let {
            executeRecording(it, null, "stop", !reportException, reportException)
        } ?: Completable.error(IllegalArgumentException("Can not perform Stop Recording Operation"))

    /**
     * Cancels the series recording of the content's series: on every channel at once when
     * [acrossAllChannels], else on each channel it records on (see updateSeriesChannels). A
     * content with no series, or a series with no recording, fails without a request.
     */
    @JvmStatic
    fun cancelSeriesRecording(contentData: ContentData, acrossAllChannels: Boolean): Completable {
        val seriesId = contentData.seriesId
            ?: return Completable.error(IllegalArgumentException("Can not cancel a series recording without a series id"))
        val seriesRecording = getSeriesRecording(seriesId)
            ?: return Completable.error(IllegalStateException("No Series Recording found for series id: $seriesId"))
        return updateSeriesChannels(seriesId, seriesRecording.channelIds.toList(), acrossAllChannels)
    }

    /**
     * The recordings with the given ids, as content, from the recordings this manager holds (the
     * continue-watching row asks for the ones it lists); ids it does not hold are left out.
     */
    @JvmStatic
    fun fetchRecordings(recordingIds: List<String>): Observable<Any> = Observable.fromIterable(recordingIds)
        .concatMapIterable { id -> listOfNotNull(RecordingUtils.getRecording(id)) }
        .map { recording -> ContentDataMapper.fromRecording(recording) }

    /**
     * The recording of the program [programId] as the store holds it now (kept up to date by the
     * recording refreshes); the Single fails when there is none.
     */
    @JvmStatic
    fun fetchRecording(programId: String?): Single<Recording> = RecordingUtils.loadStoredRecording(programId)

    /** The account's recordings storage usage, as the recording database last stored it. */
    @JvmStatic
    fun getStorageUsage(): com.symerex.client.rest.data.RecordingUsageSummary = getRecordingDb().getUsageSummary()

    /** The recording of the program [programId] (RxJava 1); null when there is none. */
    @JvmStatic
    fun observeById(programId: String?): rx.Single<Recording?> = rx.Single.fromEmitter { emitter ->
        val lookup = fetchRecording(programId).subscribe({ emitter.onSuccess(it) }, { emitter.onSuccess(null) })
        emitter.setCancellation { lookup.dispose() }
    }

    /** The stored recordings under the name the logout clean-up clears them by (recordingStorage). */
    val recordingsCache: RecordingDao
        get() = recordingStorage

    /** True once the first usage summary has set the quota (recordingsActive); logout clears it. */
    var quotaLoaded: Boolean
        get() = recordingsActive
        set(value) {
            recordingsActive = value
        }

    /** The client config's "use_recording_endpoint_v5_3": the login set-up then loads recordings page by page. */
    @JvmField
    var useRecordingEndpointV53: Boolean = false

    /** The stored recordings by program id, as the login set-up found them. */
    var recordingIndex: Map<String?, Recording> = emptyMap()

    fun indexRecordings(recordings: Collection<Recording>): Map<String?, Recording> = recordings.associateBy { it.program_id }

    /** The recording repository (programSource), under the name the login set-up sets it by. */
    var repository: ChannelFilter
        get() = programSource
        set(value) {
            programSource = value
        }

    /** The scheduled-episode loader (scheduledEpisodeLoader), under the name the login set-up sets it by. */
    var scheduleManager: ScheduledEpisodeLoader
        get() = scheduledEpisodeLoader
        set(value) {
            scheduledEpisodeLoader = value
        }

    /** The stream of recorded items as they change (see [getRecordingChanges]); the guide redraws on each. */
    @JvmStatic
    fun subscribeForRecordingChanges(): Observable<ContentData> = getRecordingChanges()

    /** This manager, under the name the recordings screens pass on. */
    @JvmField
    val instance: RecordingManager = this
    /** The recording statuses of a cancelled recording (the ones RecordingActionHandler reads as cancelled). */
    val pendingCancelledStatuses: Set<String> = setOf("pending_recording_cancelled", "recording_completed_cancelled")

    /** The cancel request of the phone recording actions dialog: [cancelRecording]. */
    @JvmStatic
    fun createCancelRequest(contentData: ContentData): Completable = cancelRecording(contentData)

    /**
     * The request of the phone recording actions dialog's save button: the recording stored again
     * as it is ([updateRecording]; errors are reported when [reportException]).
     */
    @JvmStatic
    fun createSaveRequest(contentData: ContentData, reportException: Boolean): Completable =
        updateRecording(contentData, reportException)

    /**
     * Recording state is refreshed per referenced child of a shared ref (each child's program
     * recording) instead of by one recording-list lookup of the item's id; off unless set.
     * app.content3.ContentMapper kind 5 is its only reader.
     */
    @JvmField
    var useSharedRefs: Boolean = false

    /**
     * Completes once the slop time has passed: the recording delay ("recording_delay_sec", how far
     * a recording runs behind live; see app.content3.ContentMapper). app.content3.ResultMapper
     * kind 8 is its only user.
     */
    @JvmStatic
    fun skipSlopTime(): Completable = Completable.timer(
        AppManager.dependencies.getClientConfig().getInt("recording_delay_sec").toLong(), java.util.concurrent.TimeUnit.SECONDS)
}
