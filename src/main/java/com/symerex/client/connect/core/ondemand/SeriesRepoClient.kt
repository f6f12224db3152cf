package com.symerex.client.connect.core.ondemand

import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.core.Observable

/**
 * Loads a series with its media from the guide backend, as the OTT deep link does before it posts a
 * series it opened to the recents (AppComponent.repoClient).
 */
class SeriesRepoClient(private val api: OnDemandApi) {

    /** The guide's answer for the series [seriesId] (its inventories, with their children). */
    fun loadSeries(seriesId: String): Observable<SeriesResponse> = api.requestSeries(seriesId)

    /**
     * The series [seriesId] out of [response], once it has media; nothing when the answer has no such
     * series or the series has no media.
     */
    fun loadSeriesMedia(response: SeriesResponse, seriesId: String?): Observable<SeriesData> =
        Observable.fromIterable(response.inventories ?: emptyList())
            .filter { series -> series.id == seriesId && !series.media.isNullOrEmpty() }
}
