/*
 * Builds the movie-category search request. It adds a start-time window when upcoming movies are
 * hidden and child protection ratings when that filter is enabled. It also asks for VOD and
 * program ref types, sorts by year and availability time, both descending, and adds the joined
 * offer ids when unsubscribed content is hidden.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.util.StringUtils
import app.resources.LogHelper

class MovieSearchDataSource(type: ContentDataSource.Type?) : SearchRequestDataSource(type) {
    /**
     * {@inheritDoc}
     */
    override fun buildRequest(): SearchRequest {
        val request = SearchRequest()

        val config = AppManager.dependencies.clientConfig
        // Flags are read on every build, unlike the field MovieRecommendationDataSource reads
        // once.
        if (config.isEnabled("hide_upcoming_movies")) {
            // Filter out upcoming movies.
            val timeWindow = ContentRefUtils.createTimeWindow(false)
            request.put("start_time", timeWindow.startTime.toString(), false)
            request.put("timeslice", timeWindow.timeslice.toString(), false)
        }

        if (AppManager.dependencies.clientConfig.isEnabled("filter_by_child_protection_rating")) {
            val childProtectionRatings = StringUtils.join(",", UserPreferenceUtils.childProtectionRatings)
            // An empty join means no ratings are stored, so the parameter is left out.
            if (StringUtils.isNotEmpty(childProtectionRatings)) {
                request.put("child_protection_rating", childProtectionRatings, false)
            }
        }

        // Both ref types go under the one ref_types key through appendParam.
        request.appendParam("ref_types", SearchRequest.RefType.VOD.value)
        request.appendParam("ref_types", SearchRequest.RefType.PROGRAM.value)
        request.includeAll = true
        request.put("category", "movies", false)
        // Fields and directions pair by position: year descending, then availability_time
        // descending.
        request.setSort("year,availability_time", "desc,desc")

        LogHelper.ToastStrings.logStartup()
        // Stays null when unsubscribed content is shown or no offer ids are stored.
        var offerIds: String? = null
        if (!ClientUtils.isShowUnsubscribedContent) {
            val rawOfferIds = UserPreferenceUtils.offerIds
            if (StringUtils.hasItems(rawOfferIds) ) offerIds = StringUtils.join(",",rawOfferIds)
        }
        request.put("offer_ids", offerIds, false)
        return request
    }
}
