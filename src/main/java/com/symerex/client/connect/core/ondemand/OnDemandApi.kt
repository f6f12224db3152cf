package com.symerex.client.connect.core.ondemand

import app.search.SearchPage
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.SearchResponse
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The on-demand side of the guide backend: search pages, facets, series and VOD items by id.
 * [guideApi] is the default connector's guide API (search, series); [api] is the guide
 * connector's one, which answers the VOD inventory calls; [session] holds the signed-in user.
 */
class OnDemandApi(
    @JvmField val guideApi: GuideAPI,
    @JvmField val api: GuideAPI,
    @JvmField val session: AuthController
) {

    /** One page of search results for the request's params (offset and limit included). */
    fun search(request: SearchRequest): Observable<SearchPage> =
        guideApi.search(MobiRestConnector.CACHE_TIME_DEFAULT, request.params)
            .map { response -> mapSearchResults(request, response) }

    /**
     * Turns a search answer into a page: hits that map to no content are left out, and more
     * pages follow while the total exceeds the request's offset plus the hits of this page. A
     * missing answer gives an empty page.
     */
    fun mapSearchResults(request: SearchRequest?, response: SearchResponse?): SearchPage {
        if (response == null) {
            return SearchPage()
        }
        val hits = response.hits ?: emptyList()
        val items: List<ContentData> = hits.mapNotNull { hit -> hit.result?.let { ContentDataMapper.fromSearchResult(it) } }
        val offset = request?.getParam("offset")?.toIntOrNull() ?: 0
        return SearchPage(response.total, items.toMutableList(), response.total > offset + hits.size)
    }

    /** The detailed search answer (hits and the navigators of the facets the request names), as a series' season and episode queries read it. */
    fun searchDetails(request: SearchRequest): Observable<com.symerex.client.rest.data.SearchDetailsResponse> =
        guideApi.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, request.params)

    /** The raw search answer, whose navigators carry the facets that the request names. */
    fun getFacets(request: SearchRequest): Observable<SearchResponse> =
        guideApi.search(MobiRestConnector.CACHE_TIME_DEFAULT, request.params)

    /** The series with the given id, with its children. */
    fun requestSeries(seriesId: String): Observable<SeriesResponse> =
        guideApi.getSeriesDetails(MobiRestConnector.CACHE_TIME_DEFAULT, seriesId, true)

    /**
     * Every page of the request: the first page gives the total, the remaining pages are then
     * loaded in parallel, each at its own offset with the request's limit, and come back in order.
     */
    suspend fun searchAllPages(request: SearchRequest): List<SearchPage> = withContext(Dispatchers.IO) {
        val first = search(request).blockingFirst()
        val start = request.getParam("offset")?.toIntOrNull() ?: 0
        val limit = request.limit
        if (!first.hasMore || limit <= 0) {
            return@withContext listOf(first)
        }
        val offsets = (start + limit until first.total step limit).toList()
        val rest = coroutineScope {
            offsets.map { offset ->
                async {
                    val page = SearchRequest()
                    page.params.putAll(request.params)
                    page.putParam("offset", offset.toString(), false)
                    search(page).blockingFirst()
                }
            }.awaitAll()
        }
        listOf(first) + rest
    }
}
