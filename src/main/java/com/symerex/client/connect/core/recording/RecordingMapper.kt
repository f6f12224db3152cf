/*
 * Provides four RxJava mapping steps for recordings. The int passed to the constructor picks the
 * step, and each step is exposed as a companion constant. Type 0 turns a series cancellation
 * response into a Completable, and along the way updates local series recordings, content updates
 * and logs. Type 1 requests recordings by id, type 2 computes a recording's duration, and any
 * other type converts a ProgramData into content. Every branch casts its input with as, so an
 * input of the wrong type throws ClassCastException.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.recording.ScheduledUpdateConsumer.Companion.subscribeOrEmpty
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.CancelSeriesRecordingResponse
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.core.dto.ErrorWrapper

class RecordingMapper(private val type: Int) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(o: Any): Any {
        return when (type) {
            0 -> {
                val response = o as CancelSeriesRecordingResponse
                // The first channel entry's series_id stands for the whole response. An empty
                // channel list also yields null.
                val seriesId = response.cancel_series_channel_info.firstOrNull()?.series_id
                if (seriesId == null) {
                    // The error is returned as a value, not thrown, so the caller's stream fails
                    // with it.
                    io.reactivex.rxjava3.core.Completable.error(IllegalStateException("No Series Id found for cancellation request."))
                } else {
                    val successfulChannelIds = ArrayList<String>()
                    val failedChannelIds = ArrayList<String>()
                    val failedChannelIdErrors = ArrayList<ErrorWrapper>()
                    var seriesRecording: SeriesRecording? = null
                    // Each channel entry lands on exactly one side: failed if it carries an error,
                    // successful otherwise.
                    response.cancel_series_channel_info.forEach {
                        if (it.error != null) {
                            failedChannelIds.add(it.channel_id)
                            failedChannelIdErrors.add(it.error)
                        } else {
                            successfulChannelIds.add(it.channel_id)
                        }
                    }
                    val successfulRecordingIds = ArrayList<String>()
                    successfulChannelIds.forEach { channelId ->
                        // find the stored series recording scheduled on this channel
                        val channelRecording = if (StringUtils.isEmpty(seriesId)) {
                            null
                        } else {
                            // Looks up the series recording ids stored for this series. When none
                            // are stored, no recording is found for this channel.
                            val seriesRecordingIds =
                                RecordingManager.recordingStorage.findSeriesRecordingIds(seriesId)
                            if (StringUtils.isEmpty(seriesRecordingIds) || seriesRecordingIds == null) {
                                null
                            } else {
                                // Picks the first stored series recording whose channel_id matches
                                // this channel, skipping ids that have no stored record.
                                seriesRecordingIds.firstNotNullOfOrNull { id ->
                                    RecordingManager.recordingStorage.findSeriesRecordingById(id)?.takeIf {
                                        it.channel_id == channelId
                                    }
                                }
                            }
                        }
                        val recording = channelRecording
                        if (recording != null) {
                            // When several channels match, seriesRecording ends up as the last one
                            // found. That recording drives the repeat handling and the series name
                            // on the error.
                            seriesRecording = recording
                            RecordingManager.updateLocalSeriesRecording(recording, "cancel")
                            val cancelledRecording = ContentDataMapper.fromSeriesRecording(recording)
                            // Each cancelled series recording is emitted on contentUpdates as
                            // content.
                            RecordingManager.contentUpdates.onNext(cancelledRecording)
                            successfulRecordingIds.add(recording.id)
                        }
                    }
                    val recording = seriesRecording
                    // Repeat handling, the series update log and the event log run once per
                    // response, and only if at least one stored recording was matched. Ids are
                    // joined with commas, for example "r1,r2".
                    if (recording != null && successfulChannelIds.isNotEmpty()) {
                        RecordingManager.handleSeriesRepeat(
                            recording,
                            "cancel"
                        )
                        AppLogger.getInstance().seriesUpdater.update(
                            recording,
                            StringUtils.join(",", successfulRecordingIds),
                            StringUtils.join(",", successfulChannelIds)
                        )
                        RecordingManager.logRecordingEvent("cancel")
                    }
                    // Any failed channel makes the whole result an error, even if other channels
                    // succeeded. The third argument marks that partial success, and the exception
                    // carries both channel lists.
                    if (failedChannelIdErrors.isNotEmpty()) {
                        io.reactivex.rxjava3.core.Completable
                            .error(
                                RecordingException(
                                    2,
                                    failedChannelIdErrors,
                                    successfulChannelIds.isNotEmpty()
                                ).apply {
                                    this.successfulChannelIds = successfulChannelIds
                                    this.failedChannelIds = failedChannelIds
                                    this.seriesName = seriesRecording?.name
                                }
                            )
                    } else if (successfulChannelIds.isNotEmpty()) {
                        // With no failures, the upcoming recordings of the series on the
                        // successful channels are each cancelled through CANCEL_RECORDING,
                        // subscribed on the io scheduler.
                        io.reactivex.rxjava3.core.Observable
                            .fromIterable(
                                RecordingManager.recordingStorage
                                    .findUpcomingRecordings(
                                        seriesId,
                                        successfulChannelIds
                                    )
                            )
                            .flatMapCompletable(RecordingSourceMapper.CANCEL_RECORDING as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Completable>)
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    } else {
                        io.reactivex.rxjava3.core.Completable.complete()
                    }
                }
            }
            // Joins the ids with commas, so ["a", "b"] becomes "a,b", for a single
            // getRecordingsByIds request.
            1 -> subscribeOrEmpty(
                RecordingManager.api.getRecordingsByIds(StringUtils.join(",", o as List<String>)).toObservable()
            )
            2 -> {
                val recording = o as Recording
                // calculate recording duration
                val recordingDuration =
                    if (("completed" == recording.recording_status ||
                                "discontinuity" == recording.recording_status ||
                                "partial" == recording.recording_status) &&
                        !recording.delete_on_hold
                    ) {
                        // if recording ended
                        recording.recording_end_time - recording.recording_start_time
                    } else {
                        // Statuses other than the three ended ones, and any recording with
                        // delete_on_hold, start from 0.
                        0L
                    }
                // Only an ongoing recording without delete_on_hold is measured live. All others
                // return the value above; for example, completed with start 1000 and end 4600
                // gives 3600.
                if ("ongoing" != recording.recording_status || recording.delete_on_hold) {
                    recordingDuration
                } else {
                    // Live length is now minus start, plus the post-roll when present. For
                    // example, now 2000, start 1000 and post_roll_duration "300" give 1300.
                    var liveRecDuration =
                        TimeUtils.now() - recording.recording_start_time
                    if (StringUtils.isNotEmpty(recording.post_roll_duration)) {
                        liveRecDuration += recording.post_roll_duration.toLong()
                    }
                    // if recording still onging and not stop requested then
                    // calculating based on current time
                    liveRecDuration
                }
            }
            else -> ContentDataMapper.fromProgram(o as ProgramData)
        }
    }

    /**
     * Each instance holds only its type, so one shared instance per step is reused.
     */
    companion object {
        val SERIES_CANCELLATION =
            RecordingMapper(0)
        val RECORDING_IDS_REQUEST =
            RecordingMapper(1)
        val RECORDING_DURATION =
            RecordingMapper(2)
        val PROGRAM_CONTENT =
            RecordingMapper(3)

        /** Maps a program to its content (the same as [PROGRAM_CONTENT]), as the program pages read it. */
        val MAPPER = PROGRAM_CONTENT
    }
}
