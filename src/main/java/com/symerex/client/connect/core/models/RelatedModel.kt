/*
 * Builds and runs lookups for content related to a given item. loadRelatedContent chooses the
 * route. Clips and music with a vod reference on non-phone devices are matched by genre, through a
 * search built by buildSearchRequest and run by searchForContent. Everything else goes to the
 * related-content data source, using a request from buildRecommendationRequest. The device type,
 * client config, user regions and on-demand model are read once at construction and reused. Every
 * route returns an Observable of one list, which is empty when there is nothing to look up.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.NetworkUtils
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.ondemand.OnDemandModel
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import app.di2.AppComponent
import rx.Observable
import rx.schedulers.Schedulers

class RelatedModel {
    private val isPhone: Boolean
    private val clientConfig: ClientConfig
    private val userRegions: String
    private val onDemandModel: OnDemandModel

    /**
     * Dependencies are taken from AppManager at construction, so it must be set up before a
     * RelatedModel is created. The cast throws if the provider is a different implementation.
     */
    init {
        val _dependencyProvider: AppComponent.AppComponentImpl  = AppManager.getDependencyProvider() as AppComponent.AppComponentImpl

        isPhone = ClientUtils.isPhone()
        clientConfig = _dependencyProvider.clientConfig()
        userRegions = _dependencyProvider.fileManager().userRegions
        onDemandModel = AppManager.getModels().onDemand
    }

    fun buildSearchRequest(data: VideoOnDemandData): SearchRequest {
        // Genres are joined with a comma separator. With no genres, genre stays empty but the
        // param is still added.
        val genre_list = data.genre_list
        var genre = ""
        if (AccessibilityTextJoiner.hasItems(genre_list)) {
            genre = AccessibilityTextJoiner.listToString(genre_list, ",")
        }

        val request = SearchRequest()
        request.setRefType(SearchRequest.RefType.VOD)
        request.addParam("genre_list", genre, false)
        request.addParam("media_class", "tv,vod", false)

        // Sorts by newest availability first, takes the first page of 20 results, bypasses caches
        // and limits results to the user's regions.
        request.setSort("start_of_availability", "desc")
        request.cacheControl = "no-cache"
        request.setPaging(0, 20)
        request.setRegion(userRegions)

        return request
    }

    fun buildRecommendationRequest(contentData: ContentData, includeNetwork: Boolean): RecommendationRequest? {
        val request = RecommendationRequest()
        request.contentId = contentData.contentId

        var recommendationType: SearchRequest.RecommendationType? = null
        // A missing or empty contentId stops the request only on phones. On other devices the
        // request continues without a usable contentId.
        val invalid = contentData.contentId == null || contentData.contentId.length == 0
        if (invalid && ClientUtils.isPhone()) {
            // Do not request related content unless contentId is defined (only for phones)
            return null
        }

        // Series are matched by their own refId and movies by a vod reference. Any other type
        // yields no request.
        if (contentData.type == ContentData.Type.SERIES) {
            request.contentType = "series"
            request.refId = contentData.refId
            request.refType = "series"
            recommendationType = SearchRequest.RecommendationType.SERIES

        } else if (contentData.contentType == ContentData.ContentType.MOVIE) {
            // Only non-phone devices attach a refId for movies. On phones the request carries just
            // contentId, contentType and the recommendation type.
            if (!(ClientUtils.isPhone())) {
                if ("vod".equals(contentData.refType, ignoreCase = true)) {
                    request.refId = contentData.refId
                    request.refType = "vod"
                } else if ("shared_ref".equals(contentData.refType, ignoreCase = true)) {
                    var refId: String? = null
                    if ("shared_ref".equals(contentData.refType, ignoreCase = true)) {
                        // A shared movie uses the refId of its first shared content whose refType
                        // is vod. If there is none, refId is sent as null.
                        for (content: ContentData in contentData.sharedContents()) {
                            if ("vod".equals(content.refType, ignoreCase = true)) {
                                refId = content.refId
                                break
                            }
                        }
                    }
                    request.refId = refId
                    request.refType = "vod"
                }
            }
            request.contentType = "shared_ref"
            recommendationType = SearchRequest.RecommendationType.MOVIE
        } else {
            return null
        }

        request.addParam("recommendation_type", recommendationType.toString(), false)

        // Add network if required
        if (includeNetwork) {
            // The network param is added only when NetworkUtils returns text.
            val network = NetworkUtils.getNetwork(contentData, clientConfig)
            if (AccessibilityTextJoiner.hasText(network)) {
                request.addParam("network", network, false)
            }
        }
        return request
    }

    /**
     * Fetches content related to the given content; emits an empty list when there is
     * nothing to look up.
     */
    fun loadRelatedContent(data: ContentData?): Observable<List<ContentData>> {
        if (data == null) {
            return Observable.just<List<ContentData>>(emptyList())
        }

        // isVod is always false on phones, so phones never take the search routes below.
        val isVod = !isPhone && "vod".equals(data.refType, ignoreCase = true)

        val contentList: Observable<List<ContentData>>
        // Empty content is checked first, so it returns an empty list before any search or
        // recommendation request is built.
        if (data.isEmpty) {
            contentList = Observable.just<List<ContentData>>(emptyList())
        } else if (ContentData.ContentType.CLIP == data.contentType && isVod) {
            val vodData = data.vodData
            val request = buildSearchRequest(vodData)
            request.addParam("em_format_ssi", "clip,feature", false)
            contentList = searchForContent(request)
        } else if (ContentData.ContentType.MUSIC == data.contentType && isVod) {
            val vodData = data.vodData
            val request = buildSearchRequest(vodData)
            request.addParam("category", "music", false)
            request.addParam("media_class", "tv,vod", false)
            contentList = searchForContent(request)
        } else {
            // Recommendations are capped at 15 items, fetched on the io scheduler and collected
            // into one list. A null request, as for content that is neither a series nor a movie,
            // gives an empty list instead.
            val dataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.RELATED_CONTENT)
            dataSource.setLimit(15)
            val recommendationRequest = buildRecommendationRequest(data, true)
            if (recommendationRequest == null) {
                contentList = Observable.just<List<ContentData>>(emptyList())
            } else {
                contentList = dataSource.fetch(recommendationRequest).subscribeOn(Schedulers.io()).toList().cache()
            }
        }

        return contentList
    }

    fun searchForContent(request: SearchRequest): Observable<List<ContentData>> {
        // Runs the search on the io scheduler and maps missing or empty items to an empty list.
        // cache() lets later subscribers reuse the first result instead of searching again.
        return onDemandModel.search(request)
                .subscribeOn(Schedulers.io())
                .map { result ->
                    if (AccessibilityTextJoiner.isNotEmpty(result.items)) result.items else emptyList<ContentData>()
                }
                .cache()
    }
}
