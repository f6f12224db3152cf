/*
 * Builds the movie popularity request: type "movie", limited to playable titles when
 * hide_upcoming_movies is enabled, with defaults applied and joined offer ids added when
 * unsubscribed content is hidden, then sets pageLength from the request's length.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.util.StringUtils

/**
 * Popularity recommendations restricted to movies.
 */
class MovieRecommendationDataSource : PopularityDataSource(ContentDataSource.Type.MOVIE) {
    /**
     * Read once at construction, so a later config change does not affect this instance.
     */
    val hideUpcomingMovies: Boolean = AppManager.dependencies.clientConfig.isEnabled("hide_upcoming_movies")

    override fun buildRequest(): RecommendationRequest {
        val type = "movie"

        val availabilityFilter: String? = if (hideUpcomingMovies) "playable" else null

        val request = RecommendationRequest(type, availabilityFilter)
        request.applyDefaults()

        var offerIds: String? = null
        if (!ClientUtils.isShowUnsubscribedContent) {
            val rawOfferIds = UserPreferenceUtils.offerIds
            if (StringUtils.hasItems(rawOfferIds)) offerIds = StringUtils.join(",", rawOfferIds)
        }

        request.put("offer_id", offerIds, false)

        val length = request.params["length"]
        // applyDefaults stores a length of 50, so pageLength is normally 50; the fallback covers a
        // missing value.
        pageLength = (if (length != null) length.toInt() else 50)

        return request
    }
}
