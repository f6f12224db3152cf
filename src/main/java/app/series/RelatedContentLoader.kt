/*
 * Loads content related to a given item as a Single list. When enhanced recommendations are
 * unsupported, clips and music from the vod provider are searched through the on-demand API with a
 * request from buildSearchRequest. Everything else goes to the related-content data source with a
 * request from buildRecommendationRequest. Null, restricted or unsupported items yield an empty
 * list rather than an error. Regions, client config and the API are read once, when the loader is
 * built.
 */
package app.series

import io.reactivex.rxjava3.core.Single
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.util.StringUtils

public class RelatedContentLoader {
	
	/**
	 * True when enhanced recommendations are supported. Like the fields below, it is captured at
	 * construction, so one instance keeps these values for its whole lifetime.
	 */
	val vodAllowed = ClientUtils.isEnhancedRecommendationsSupported()
	val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()
	val userRegions: String = AppManager.dependencies.getProfileManager().userRegions
	
	val onDemandApi: OnDemandApi = AppManager.dependencyProvider.getOnDemandApi()
	
	/**
	 * Builds a vod search for items that share vodData's genres, newest availability first, on the
	 * first page of 20, bypassing the cache. For genres ["drama", "crime"], genre_list is
	 * "drama,crime"; with no genres it is an empty string.
	 */
	fun buildSearchRequest(vodData: VideoOnDemandData): SearchRequest {
		var genres = ""
		if (StringUtils.isNotEmpty(vodData.genre_list)) {
			genres = StringUtils.listToString(",", vodData.genre_list)
		}
		val req = SearchRequest()
		req.appendParam("ref_types", SearchRequest.RefType.VOD.value)
		req.put("genre_list", genres, false)
		req.put("media_class", "tv,vod", false)
		req.setSort("start_of_availability", "desc")
		req.cacheControl = "no-cache"
		req.setPaging(0, 20)
		req.setRegion(userRegions)
		return req
	}

	/**
	 * Returns null when there is nothing to ask for. That happens when the content id is missing
	 * or empty while enhanced recommendations are supported, or when the item is neither a series
	 * nor a movie. contentId is set before the first check, but the request is dropped in those
	 * cases.
	 */
	fun buildRecommendationRequest(contentData: ContentData, includeNetwork: kotlin.Boolean): RecommendationRequest? {
		val request = RecommendationRequest()
		val contentId = contentData.contentId
		request.contentId = contentId

		// Enhanced recommendations cannot be requested without a content id
		if ((contentId == null || contentId.isEmpty()) && ClientUtils.isEnhancedRecommendationsSupported())
		{
			return null
		}

		val recommendationType: SearchRequest.RecommendationType
		if (contentData.type == ContentData.Type.SERIES)
		{
			val seriesId = contentData.id
			request.contentType = "series"
			request.refId = seriesId
			request.refType = "series"
			recommendationType = SearchRequest.RecommendationType.SERIES
		}
		else if (contentData.contentType == ContentData.ContentType.MOVIE)
		{
			// Without enhanced recommendations, the movie is referenced by a vod id. For provider
			// vod that is its own id. For shared_ref it is the id of the first asset whose
			// provider is vod, ignoring case, and null if no asset matches. Other providers get no
			// refId.
			if (!ClientUtils.isEnhancedRecommendationsSupported()) {
				if ("vod".equals(contentData.providerId, ignoreCase = true)) {
					request.refId = contentData.id
					request.refType = "vod"
				} else if ("shared_ref".equals(contentData.providerId, ignoreCase = true)) {
					var sourceId: String? = null
					val mediaList = contentData.sharedRefAssets
					for (mediaData in mediaList) {
						if ("vod".equals(mediaData.providerId, ignoreCase = true)) {
							sourceId = mediaData.id
							break
						}
					}
					request.refId = sourceId
					request.refType = "vod"
				}
			}
			request.contentType = "shared_ref"
			recommendationType = SearchRequest.RecommendationType.MOVIE
		}
		else
		{
			return null
		}
		request.put("recommendation_type", recommendationType.toString(), false)

		// The network parameter is sent only when includeNetwork is true and ContentUtils returns
		// exclusive networks that have text.
		if (includeNetwork) {
			val exclusiveNetworks = ContentUtils.getExclusiveNetworks(contentData, clientConfig)
			if (StringUtils.hasText(exclusiveNetworks)) {
				request.put("network", exclusiveNetworks, false)
			}
		}
		return request
	}
	
	fun loadRelatedContent(data: ContentData?): Single<List<ContentData>> {
		if (data == null) {
			return Single.just(emptyList<ContentData>())
		}

		// isVod holds only when enhanced recommendations are unsupported and the provider is vod
		// in any letter case. With enhanced support, every unrestricted item takes the
		// recommendation path.
		val isVod = !vodAllowed && "vod".equals(data.providerId, ignoreCase = true)

		return if (data.isRestricted()) {
			Single.just(emptyList<ContentData>())
		} else if (ContentData.ContentType.CLIP == data.contentType && isVod) {
			val request = buildSearchRequest(data.vodData)
			request.put("em_format_ssi", "clip,feature", false)
			// single(emptyList) emits the mapped result and falls back to an empty list when the
			// search emits nothing. It fails if the search emits more than one item.
			onDemandApi.search(request)
				.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
				.map(ContentListMapper)
				.single(emptyList<ContentData>())
		} else if (ContentData.ContentType.MUSIC == data.contentType && isVod) {
			val request = buildSearchRequest(data.vodData)
			// Music is also narrowed by category; media_class repeats the value that
			// buildSearchRequest already put.
			request.put("category", "music", false)
			request.put("media_class", "tv,vod", false)
			onDemandApi.search(request)
				.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
				.map(ContentListMapper)
				.single(emptyList<ContentData>())
		} else {
			val source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.RELATED_CONTENT) as ContentDataSource<RecommendationRequest>
			// The page size bounds each recommendation page. toList gathers every item the source
			// emits into one list.
			source.setPageSize(15)
			val request = buildRecommendationRequest(data, true)
			// A null request means the item cannot be recommended on, so an empty list is returned
			// without calling the source.
			if (request == null) {
				Single.just(emptyList<ContentData>())
			} else {
				source.load(request)
					.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
					.toList()
			}
		}
	}

	/** [loadRelatedContent], under the name the details observer calls it by. */
	fun load(data: ContentData?): Single<List<ContentData>> = loadRelatedContent(data)
}
