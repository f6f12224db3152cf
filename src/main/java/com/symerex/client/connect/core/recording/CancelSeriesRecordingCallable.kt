/*
 * Builds, each time get() is called, a request that cancels a series recording either on every
 * channel or only on the listed channels. The user id, active profile id and guide client all come
 * from the shared RecordingManager.api. Whichever guide call is chosen, its result is narrowed by
 * singleOrError to one response, and an empty result ends in an error.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.CancelSeriesRecordingResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier

class CancelSeriesRecordingCallable(private val seriesId: String, private val channelIds: List<String>, private val isAcrossAllChannels: Boolean) : Supplier<Single<CancelSeriesRecordingResponse>> {
    override fun get(): Single<CancelSeriesRecordingResponse> {
        AppLogger.getInstance().debug(RecordingManager.TAG, "Cancel Series Recording on channels: " + channelIds.toString() + " isAcrossAllChannels=" + isAcrossAllChannels)
        val api = RecordingManager.api
        // The comma-joined list, for example ["5","7"] giving "5,7", is used only by the
        // per-channel call. When isAcrossAllChannels is true, channelIds is used only in the log
        // line.
        val channels = StringUtils.join(",", channelIds)
        val profileManager = api.profileManager
        val guideApi = api.guideApi
        val authController = api.authController
        return (if (isAcrossAllChannels) {
            guideApi.cancelSeriesRecordingsAcrossAllChannels(authController.getUserId(), profileManager.activeProfileId, seriesId)
        } else {
            guideApi.cancelSeriesRecordings(authController.getUserId(), profileManager.activeProfileId, seriesId, channels)
        }).singleOrError()
    }
}
