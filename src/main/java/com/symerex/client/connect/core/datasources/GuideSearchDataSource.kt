/*
 * Runs a guide search and turns the response into a stream of single content items. The request
 * first gets the user's preferences and this source's hub and provider details, and it falls back
 * to the EPG's regions when it names none. A request with no query parameters ends in an error
 * instead of a network call. Results are paired with the channels observed from the EPG repository
 * and then flattened into items.
 */
package com.symerex.client.connect.core.datasources

import app.di2.AppComponent
import app.lineup.LineupUtils
import app.search.ResultMapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.util.StringUtils

class GuideSearchDataSource(type: ContentDataSource.Type, clazz: Class<SearchRequest>) : ContentDataSource<SearchRequest>(type, clazz) {
    public override fun load(request: SearchRequest?): io.reactivex.rxjava3.core.Observable<ContentData> {
        val searchRequest = request as SearchRequest
        UserPreferenceUtils.applyPreferences(searchRequest)
        searchRequest.applyDataSourceInfo(hubUri, providerMetadata)

        val params = searchRequest.params
        if (!params.containsKey("regions")) {
            searchRequest.setRegions(AppManager.dependencies.epgDmaManager.regions)
        }

        val ondemand = AppManager.dependencyProvider.onDemand
        // The query-parameter check comes before prepare(), so an empty query never reaches the
        // guide API and the error flows through the zip below.
        val results = if (searchRequest.queryParams.size == 0) {
            io.reactivex.rxjava3.core.Observable.error<Any>(Exception("Request parameters are invalid"))
        } else {
            searchRequest.prepare()

            if (ClientUtils.isChannelReference(params as HashMap<Any?, Any?>) && LineupUtils.isBte1Enabled()) {
                // The lineup param may hold a lineup name; look up its lineup id
                val lineupValue = params["lineup"] as String?
                searchRequest.putParam("lineup", if (StringUtils.isNotEmpty(lineupValue)) LineupUtils.findLineupId(lineupValue) else lineupValue, false)
            }

            // The request's shared-grouping flag picks one of the two guide search endpoints; both
            // get the request's cache time and parameters.
            val guideApi: GuideAPI = ondemand.guideApi
            (if (searchRequest.useSharedGrouping) guideApi.searchWithSharedGrouping(searchRequest.cacheTime, params) else guideApi.search(searchRequest.cacheTime, params))
                    .map(ResultMapper(2))
        }

        return results
                .zipWith((AppManager.dependencyProvider.component as AppComponent).epgRepository.observeChannels(), ChannelHitsZipper)
                .flatMap(CarouselFlattener.listFlattener as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Observable<ContentData>>)
    }

    override fun isLocal(): Boolean {
        return false
    }
}
