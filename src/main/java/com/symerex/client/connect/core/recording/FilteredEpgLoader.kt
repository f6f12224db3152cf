package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecordingDetailsResponse
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * The recording requests the recording repositories defer until subscribed, chosen by kind.
 * Kind 0: the active profile's series recordings with their details (ProgressiveRecordingRepository
 * stores them before it loads the single recordings page by page).
 */
class FilteredEpgLoader(private val source: Any, private val kind: Int) : Supplier<SingleSource<SeriesRecordingDetailsResponse>> {

    override fun get(): SingleSource<SeriesRecordingDetailsResponse> = when (kind) {
        0 -> {
            val api = (source as ProgressiveRecordingRepository).api
            api.guideApi.getSeriesRecordingDetails(api.authController.bearerToken, api.profileManager.activeProfileId)
                .firstOrError()
        }
        else -> throw IllegalArgumentException("Unknown request kind $kind")
    }
}
