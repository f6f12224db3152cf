package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.RequestParamUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.data.RecommendationsResponse
import com.symerex.client.util.StringUtils
import app.lineup.LineupUtils
import streamsession.ResponseMapper

/**
 * Abstract base class for sources that handle recommendations from the guide search endpoint.
 * Provides a generic fetchRecommendations method that its subclasses are responsible to finalize and call.
 */
abstract class RecommendationDataSource(type: ContentDataSource.Type?) : ContentDataSource<RecommendationRequest>(type, null) {

    private var startIndex: Long = 0

    override fun reset() {
        startIndex = 0
        super.reset()
    }

    /**
     * Capped at 50. For example, a pageLength of 80 gives 50 and 20 gives 20.
     */
    open val pageSize: Int
        get() = Math.min(pageLength, 50)

    /**
     * Fetches recommendations from the receiver end point.
     *
     * @return - The observable that yields the corresponding ContentData.
     */
    fun fetchRecommendations(request: RecommendationRequest): io.reactivex.rxjava3.core.Observable<ContentData> {
        // The extra region, rating, device and genre parameters are added only for enabled
        // requests.
        val rest = request.enabled

        val params = request.values

        if (rest) {
            request.putIfAbsent("region", AppManager.dependencies.profileManager.userRegions)
            // Any child_protection_rating moves to parental_rating. The putIfAbsent below falls
            // back to the user's rating only when none is set.
            request.put(
                "parental_rating",
                params.remove("child_protection_rating"),
                false
            )
            val rightsString = params.remove("drm_rights")
            request.putIfAbsent(
                "parental_rating",
                UserPreferenceUtils.parentalRating
            )
            request.putIfAbsent("device", AppManager.getAppLabel())
            val excGenre = UserPreferenceUtils.excludedGenres
            if (StringUtils.isNotEmpty(excGenre)) {
                request.put("exclude_genre", excGenre, false)
            }
        }
        // start_index is sent only beyond the first page.
        if (startIndex > 0) {
            request.put("start_index", startIndex.toString(), false)
        }
        // This always overwrites any length already set, including the one from applyDefaults.
        request.put("length", this.pageSize.toString(), false)
        // It runs after the puts above, so it does not filter lineup or ott_provider_ids added
        // below.
        RequestParamUtils.removeUnsupported(params)

        request.putIfAbsent("lineup", LineupUtils.getLineupIfSuperAggregated())
        val contentType = request.contentType
        // Channel recommendations never get ott_provider_ids.
        if (contentType != "channel")
            request.putIfAbsent("ott_provider_ids", LineupUtils.getOttProviderIds())

        return requestRecommendations(request)
            .flatMap(ResponseMapper(this, 3))
    }

    protected abstract fun requestRecommendations(requestObject: RecommendationRequest): io.reactivex.rxjava3.core.Observable<RecommendationsResponse>

    /** A page of [count] items came in out of [total]: the next page starts after it, and there is more while items remain. */
    fun onPageLoaded(count: Int, total: Long) {
        startIndex += count
        hasMore = count > 0 && startIndex < total
    }
}
