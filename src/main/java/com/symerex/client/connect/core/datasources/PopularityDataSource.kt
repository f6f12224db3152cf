/*
 * Sends recommendation requests to the guide API's popularity endpoint, with load routed through
 * fetchRecommendations so the shared parameters are added first; the type defaults to popularity
 * recommendation and subclasses may pass their own.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.RecommendationsResponse
import app.di2.AppComponent
import app.resources.LogHelper

/**
 * Recommendations fetched from the guide API's popularity endpoint.
 */
open class PopularityDataSource @JvmOverloads constructor(
    dataSourceType: ContentDataSource.Type = ContentDataSource.Type.POPULARITY_RECOMMENDATION
) :
    RecommendationDataSource(dataSourceType) {
    override fun load(request: RecommendationRequest): io.reactivex.rxjava3.core.Observable<ContentData> {
        return super.fetchRecommendations(request)
    }

    /**
     * Called from fetchRecommendations, so params already hold the finalized values.
     */
    override fun requestRecommendations(requestObject: RecommendationRequest): io.reactivex.rxjava3.core.Observable<RecommendationsResponse> {
        val params = requestObject.params
        LogHelper.Recommendations.log()

        return (AppManager.dependencyProvider.component as AppComponent)
            .guideApi
            .getPopularityRecommendations(params)
    }

    override fun isRefreshable(): Boolean =
        false
}
