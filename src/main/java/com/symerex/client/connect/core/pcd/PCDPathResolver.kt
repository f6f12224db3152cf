/*
 * Turns a PCD path string into a ServiceHolder that pairs a content data source with the request
 * object that loads it. Paths beginning with "app:" are matched against appPattern and handled by
 * their tag. Every other path is routed by its service name, the text before the first colon or
 * "?". Unknown tags, unknown services and empty paths give null.
 */
package com.symerex.client.connect.core.pcd

import android.net.Uri
import app.content3.RecentsQuery
import app.epg.ServiceHolder
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.datasources.CarouselRequest
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.datasources.SearchParams
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.util.StringUtils
import java.util.regex.Pattern

/**
 * Resolves a PCD path into the content data source and the request used to load its data.
 */
class PCDPathResolver {

    /**
     * Group 1 takes the word characters after "app:" possessively, so "app:resume_watching" gives
     * "resume_watching". Group 2 keeps any text after the optional question marks.
     */
    val appPattern: Pattern = Pattern.compile("app:(\\w*+)\\?*(.+)?")

    /**
     * Every holder built here is given the same first argument, 5, along with a source from
     * ContentDataSourceFactory and a request matched to that source's type.
     */
    fun resolveDataSource(path: String, mandatoryParams: Map<String, String>, homeProps: Map<String, String>?,
                          defaultRecordingGenre: String?): ServiceHolder? {
        // Stops empty input before the split and Uri parsing below run.
        if (StringUtils.isEmpty(path)) {
            return null
        }

        // Only non-empty paths reach this line, so the flag is true here.
        val hasPathOnly = StringUtils.isNotEmpty(path)

        // for app:
        if (hasPathOnly && path.startsWith("app:")) {
            val appMatcher = appPattern.matcher(path)
            // Every "app:" path returns inside this block, so the service-name routing further
            // down only ever sees paths without that prefix.
            return if (appMatcher.find()) {
                val fragmentTag: String? = if (appMatcher.groupCount() >= 1)  {
                    appMatcher.group(1)
                } else {
                    ""
                }
                // An app path with a query is only served for the searchContentSharedDetails_v5_2
                // tag; any other tag with a query gives null.
                if (path.contains("?")) {
                    val query = Uri.parse(path).encodedQuery
                    if (fragmentTag == "searchContentSharedDetails_v5_2") {
                        val req2 = SearchParams()
                        if (query != null) {
                            req2.parseQuery(query, true)
                        }
                        ServiceHolder(5, ContentDataSourceFactory.createSource(ContentDataSource.Type.SEARCH_SHARED), req2)
                    } else null
                } else {
                    when (fragmentTag) {
                        "resume_watching" -> {
                            // VOD is listed only when playback of it is available now. The HashSet
                            // drops duplicates, so the filters list comes out in no fixed order.
                            val contentTypes = if (MediaPlaybackHelper.isVodAvailableNow()) listOf("vod","recording","program") else listOf("recording","program")
                            val typeSet = HashSet<String>()
                            val recentsQuery = RecentsQuery()
                            recentsQuery.profileId = Constants.PROFILE_ID
                            typeSet.addAll(contentTypes)
                            // includeWatched is set as the string "false", not as a boolean.
                            recentsQuery.includeWatched = false.toString()
                            recentsQuery.limit = 25
                            recentsQuery.filters = ArrayList(typeSet)
                            ServiceHolder(5, ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_WATCHED), recentsQuery)
                        }
                        "recentlyrecorded" -> {
                            // A missing default genre, or a missing "genres" or "organization"
                            // entry in homeProps, is sent as an empty string.
                            val type = RecordingRequestType.INDIVIDUAL_ALL
                            ServiceHolder(5, ContentDataSourceFactory.createSource(ContentDataSource.Type.FILTERED_RECORDING),
                                    RecordingRequestData(type, defaultRecordingGenre ?: "", homeProps?.get("genres") ?: "", homeProps?.get("organization") ?: ""))
                        }
                        "networks" -> {
                            val request = ContentDataSourceFactory.createSource(ContentDataSource.Type.NETWORK)
                            // The cast throws ClassCastException if the source's request isn't a
                            // SearchRequest; both ref_types are added to that same request object.
                            val srq = request.getRequest() as SearchRequest?
                            if (srq != null) {
                                srq.addParam("ref_types", SearchRequest.RefType.PROGRAM.value)
                                srq.addParam("ref_types", SearchRequest.RefType.VOD.value)
                            }
                            ServiceHolder(5, request, srq ?: request.getRequest())
                        }
                        else -> null
                    }
                }
            } else null
        }

        // The service name is the text before the first colon, so "getCarouselDetails:42?limit=5"
        // gives "getCarouselDetails". "searchContent_v5_1?q=a" has no colon, so the name ends
        // before the "?" and gives "searchContent_v5_1".
        val serv = if (path.isNotEmpty()) path.split(":")[0].substringBefore("?") else ""
        // This is parsed from the whole path. parseQuery below is called only when this value is
        // non-null.
        val query = if (path.contains("?")) Uri.parse(path).encodedQuery else null

        when (serv) {
            "searchContent_v5_1","searchContent_v5_1_Network" -> {
                val srq = SearchRequest()
                if (query != null) srq.parseQuery(query, true)

                val request = ContentDataSourceFactory.createSource(ContentDataSource.Type.SEARCH_NETWORK)
                return ServiceHolder(5, request, srq)
            }
            "searchContentSharedDetails_v5_2" -> {
                val req1 = SearchParams()
                if (query != null) req1.parseQuery(query, true)
                val request = ContentDataSourceFactory.createSource(ContentDataSource.Type.SEARCH_SHARED)
                return ServiceHolder(5, request, req1)
            }
            "searchContentSharedDetails_v5_2_facets_channel_id" -> {
                val req = SearchRequest()
                if (query != null) req.parseQuery(query, true)
                val request = ContentDataSourceFactory.createSource(ContentDataSource.Type.SEARCH_SHARED_CHANNEL_WITH_FACET)
                return ServiceHolder(5, request, req)
            }
            "getCarouselDetails" -> {
                // searchText is the text after the first colon, cut at "?", so
                // "getCarouselDetails:42?limit=5" gives "42".
                val req = CarouselRequest()
                // path: 'getCarouselDetails:<carouselItemId>?..."
                req.searchText = path.split(":")[1].split("?")[0]
                if (query != null) req.parseQuery(query, true)
                val request = ContentDataSourceFactory.createSource(ContentDataSource.Type.CAROUSEL)
                return ServiceHolder(5, request, req)
            }
        }
        // Reached for any service name not matched above.
        return null
    }
}
