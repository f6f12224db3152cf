/*
 * Builds the search request used to list a series' episodes, asking for both on-demand and program
 * references from a start time derived from the rounded current time. The on-demand API is
 * resolved once at construction and exposed, so the episode loader can run the built request
 * through it. includeTimeslice decides whether a fixed time slice and the user's preference filter
 * are also added.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

/**
 * Used to create episode search requests
 */
class EpisodeSearchRequestFactory(val includeTimeslice: Boolean) {
    val onDemand: OnDemandApi

    init {
        this.onDemand = AppManager.dependencyProvider.onDemandApi.get()
    }

    fun buildEpisodeRequest(seriesID: String?): SearchRequest {

        // Search Requests, starting seven days back
        val startTime = TimeUtils.currentTimeRounded(5) - 604800
        val request = SearchRequest()
        request.addParam("ref_types", SearchRequest.RefType.VOD.value())
        request.addParam("ref_types", SearchRequest.RefType.PROGRAM.value())
        request.setSort("episode_number,original_air_date,start_of_availability,name", "desc,desc,desc,asc")

        // Default params for cacheTime and regions
        val cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT
        // The default cache time is applied only when it is set; otherwise the request keeps its
        // own value.
        if (cacheTime != null) {
            request.cacheTime = cacheTime
        }
        request.setRegions(AppManager.dependencies.epgDmaManager.regions)

        // User preferences
        UserPreferenceUtils.applyPreferences(request)
        val genres: String = UserPreferenceUtils.excludedGenres
        if (StringUtils.isNotEmpty(genres)) {
            // The user's excluded genres go out as one "exclude_genre" value, and the parameter is
            // left off when that string is empty.
            request.putParam("exclude_genre", genres, false)
        }

        request.putParam("series_id", seriesID, false)
        // Two-week window from the start time, when includeTimeslice is set
        request.putParam("start_time", startTime.toString(), false)
        if (includeTimeslice) {
            request.putParam("timeslice", "1209600", false)
        }
        request.addParam("ref_types", SearchRequest.RefType.VOD.value())
        request.addParam("ref_types", SearchRequest.RefType.PROGRAM.value())
        request.useSharedGrouping = true
        request.setSort("episode_number,original_air_date,availability_time", "desc,desc,desc")

        if (includeTimeslice) {
            // The preference filter is applied only together with the time slice, while
            // applyPreferences above runs in both cases.
            request.applyFilter(UserPreferenceUtils.getPreferenceFilter())
        }

        return request
    }
}
