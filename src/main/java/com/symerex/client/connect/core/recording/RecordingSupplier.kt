/*
 * Supplies deferred recording requests, choosing one by supplierType and casting parentReferent to
 * what that type needs. Types 0 to 2 call the recording APIs with the current user and active
 * profile, and any other type builds a program stream for a SeriesRecordingTask. That stream
 * merges scheduled episodes with recorded programs, filters them and keeps one item per program
 * key. The scheduled half comes from a scheduled-episode loader or, where that API is unsupported,
 * from a guide search.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.pcd.ProgramSearchFunction
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.UpdateSeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import guide.GuideSearchClient
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.lineup.LineupUtils as LineupManager
import mappers.RecordedIdsFilter

class RecordingSupplier<T>(val parentReferent: Any, val supplierType: Int) : Supplier<T> {

    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
        when (supplierType) {
            // parentReferent is the RecordingRepository; the request lists every status in the
            // CSV, and singleOrError fails if the call emits no item or more than one.
            0 -> {
                val repository = parentReferent as RecordingRepository
                val api = repository.api
                val accountId = api.authController.getUserId()
                val activeProfileId = api.profileManager.activeProfileId
                return api.service.getListAllRecording(
                    accountId, activeProfileId,
                    "completed,ongoing,scheduled,partial,discontinuity", null, null, null, null, null, null,
                    false
                ).singleOrError() as T
            }
            // parentReferent is the string passed as the second argument of the usage summary
            // call.
            1 -> {
                val api = RecordingManager.api
                val accountId = api.authController.getUserId()
                val activeProfileId = api.profileManager.activeProfileId
                return api.recordingApi.getRecordingUsageSummary(
                    accountId, parentReferent as String, activeProfileId
                ).singleOrError() as T
            }
            // Logs the rules, then returns the update call's stream without singleOrError.
            2 -> {
                val seriesRecording = parentReferent as SimplifiedSeriesRecording
                val message = "Update Series Recording Rules: $seriesRecording"
                AppLogger.getInstance().debug(RecordingManager.TAG, message)
                val channelInfos = RecordingManager.toChannelInfos(seriesRecording)
                val update = UpdateSeriesRecording(
                    seriesRecording.seriesId, RecordingManager.sourceTypes, channelInfos
                )
                val api = RecordingManager.api
                val accountId = api.authController.getUserId()
                val activeProfileId = api.profileManager.activeProfileId
                return api.service.updateSeriesRecordings(accountId, activeProfileId, update)
                    as T
            }
            else -> return recordingMapper(parentReferent as SeriesRecordingTask) as T
        }
    }

    /**
     * Builds the series program stream. An unrecorded task yields only the recorded programs, and
     * an error there is replaced by the fallback transformer rather than failing.
     */
    private fun recordingMapper(task: SeriesRecordingTask): Observable<ProgramData> {
        val fallback = RecordingsObTransformer.INSTANCE
        if (task.isRecorded) {
            val guideApi = task.guideApi
            val searchClient = GuideSearchClient(guideApi)
            val seriesId = task.seriesId

            val allScheduledSeriesRecordings: Observable<ProgramData>
            if (ClientUtils.isScheduledRecordingApiSupported()) {
                // When this check reports no scheduled recording, the scheduled half is empty.
                if (!RecordingUtils.hasScheduledRecordingOnChannel(seriesId, null)) {
                    allScheduledSeriesRecordings = Observable.empty()
                } else {
                    // A super-aggregated lineup id, when non-empty, becomes the channel filter for
                    // the program search; otherwise the filter is null.
                    val channelId = if (StringUtils.isNotEmpty(LineupManager.getLineupIfSuperAggregated()))
                        LineupManager.getLineupIfSuperAggregated() else null

                    // Non-empty shared_ref_ids of this series' recordings whose status is in
                    // pendingCancelledStatuses, collected as a set and handed to
                    // RecordedIdsFilter.
                    val pendingCancelledRecordings =
                        RecordingUtils.getRecordingsForSeries(seriesId).filter {
                            RecordingManager.pendingCancelledStatuses.contains(it.recording_status)
                        }.map { it.shared_ref_id }.filter { it.isNotEmpty() }.toSet()

                    // True unless the first series recording explicitly allows repeats; a missing
                    // recording or a null flag also gives true.
                    val skipRepeats =
                        RecordingUtils.getFirstSeriesRecording(seriesId)?.allow_repeat_recording != true
                    val loader = RecordingManager.scheduledEpisodeLoader
                    val scheduledEpisodes = loader.loadScheduledEpisodesForSeries(listOf(seriesId))
                        .doOnSuccess(EpisodeLoadConsumer<Any>(skipRepeats, loader))
                        .map(ScheduledEpisodeMapper.INSTANCE)
                        .map(RecordedIdsFilter(pendingCancelledRecordings, 7))
                    // Turns the single episode list into an observable of programs found by
                    // ProgramSearchFunction.
                    allScheduledSeriesRecordings = SingleFlatMapObservable(
                        scheduledEpisodes, ProgramSearchFunction(1, searchClient, channelId)
                    )
                }
            } else {
                val channelMapping = RecordingUtils.getSeriesChannelIdsCsv(seriesId)

                allScheduledSeriesRecordings = if (RecordingUtils.hasScheduledRecordingOnChannel(seriesId, null)) {
                    // Asks for programs of the series, sorted by start time ascending, with length
                    // 100, starting at the search start time. timeslice is 1209600, the number of
                    // seconds in 14 days.
                    val searchRequest = SearchRequest()
                    searchRequest.appendParam("ref_types", "program")
                    searchRequest.setSort("start_time", "asc")
                    searchRequest.put("length", (100.toString()), false)
                    searchRequest.put("series_id", seriesId, false)
                    searchRequest.put(
                        "start_time", TimeUtils.getSearchStartTime(5).toString(), false
                    )
                    searchRequest.put("timeslice", (14 * 24 * 60 * 60).toString(), false)
                    // Added only when the series has a non-empty channel CSV; otherwise the
                    // request carries no channel_id.
                    if (StringUtils.isNotEmpty(channelMapping)) {
                        searchRequest.put("channel_id", channelMapping, false)
                    }
                    guideApi.searchDetails(
                        MobiRestConnector.CACHE_TIME_DEFAULT,
                        searchRequest.params
                    ).subscribeOn(Schedulers.io())
                        .flatMap(ProgramToContentMapper.INSTANCE)
                        .filter(ScheduledProgramFilter.INSTANCE)
                        .map(ScheduledProgramMapper.INSTANCE)
                } else {
                    Observable.empty<ProgramData>()
                }
            }
            val scheduledSeriesRecordingsObs = allScheduledSeriesRecordings.subscribeOn(Schedulers.io())
            // Only the recorded half has an error fallback, so an error in the scheduled half
            // still fails the merged stream.
            val recordingApiObs =
                Observable.defer(SeriesRecordedProgramsSupplier(task)).onErrorResumeNext(fallback)
            // Both halves run concurrently; distinct keeps the first item emitted for each program
            // key, whichever half it comes from.
            return Observable.merge(
                scheduledSeriesRecordingsObs,
                recordingApiObs
            ).filter(ProgramFilter.INSTANCE)
                .distinct(ProgramKeySelector.INSTANCE)
        }
        return Observable.defer(SeriesRecordedProgramsSupplier(task)).onErrorResumeNext(fallback)
    }
}
