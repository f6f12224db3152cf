package app.search2

import app.lineup.LineupUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import kotlin.jvm.internal.Ref

/**
 * Class that fetches page information from the middleware to display for the user.
 */
@Suppress("RxSubscribeOnError")
class SearchRepository(val guideApi: GuideAPI) {

    /**
     * Make request to fetch search page details
     *
     * @param request Object encapsulating the request paramenters
     * @return [Single] observable for the search page details
     */
    fun fetchSearchDetails(request: SearchRequest2): Single<SearchDetailsResponse> {
        val retry = request.retryOption
        val sharedGroupingEnabled = request.sharedGrouping
        val params = request.params
        // A non-empty retry option selects the overloads that take it, and sharedGrouping picks
        // the endpoint, giving four possible calls. singleOrError fails if the call emits no item
        // or more than one.
        return (if (StringUtils.hasText(retry)) {
            if (sharedGroupingEnabled) {
                guideApi.searchDetailsWithSharedGroupingV2(MobiRestConnector.CACHE_TIME_DEFAULT, retry, params)
            } else {
                guideApi.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, retry, params)
            }
        } else {
            if (sharedGroupingEnabled) {
                guideApi.searchDetailsWithSharedGroupingV2(MobiRestConnector.CACHE_TIME_DEFAULT, params)
            } else {
                guideApi.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, params)
            }
        }).singleOrError()
    }

    /**
     * Class used to encapsulate the request parameters and enable sharing between pages.
     */
    class SearchRequest2(
            val params: HashMap<String, String>,
            val sharedGrouping: Boolean,
            val retryOption: String
    )

    /**
     * Data container that encapsulates a single page of search results, which can be either
     * incomplete or a complete response.
     *
     * @param page The page index
     * @param response The search details response returned by the middleware
     * @param pageSize The size of the page that was requested
     * @param request The source request parameters
     */
    data class SearchResultsPage(
            val page: Int,
            val response: SearchDetailsResponse,
            val pageSize: Int,
            val request: SearchRequest2
    )

    /**
     * Factory class used to build [SearchResultsPage] objects that chain together, emitting the full
     * complete search response.
     */
    object SearchPagingFactory {

        @JvmStatic
        fun buildSearchPages(
                guideApi: GuideAPI,
            params: HashMap<String, String>,
            scheduler: Scheduler,
            previouslyTried: Boolean,
            retryOption: String
        ): Single<SearchDetailsResponse> {
            // previouslyTried becomes the request's sharedGrouping flag. The request holds this
            // same params map, so the entries added below reach it, and the caller's map is
            // changed too.
            val request: SearchRequest2 = SearchRequest2(params, previouslyTried, retryOption)

            // set the genre blacklist filter param
            val genreFilter = UserPreferenceUtils.excludedGenres
            if (StringUtils.hasText(genreFilter)) {
                params["exclude_genre"] = genreFilter
            }
            // The lineup param is set only when a super-aggregated lineup string is non-empty.
            val lineupsList = LineupUtils.getLineupIfSuperAggregated()
            // Setup the lineup if applicable
            if (lineupsList.length > 0) {
                var bte1Lineups = lineupsList
                // The local lineup is appended only for channel-reference searches with BTE 1
                // enabled.
                if (ClientUtils.isChannelReference(params as HashMap<Any?, Any?>) && LineupUtils.isBte1Enabled()) {
                    bte1Lineups = LineupUtils.appendBteLocalLineup(lineupsList)
                }
                params["lineup"] = bte1Lineups
            }

            // BTE 2
            val bte2List: String? = LineupUtils.getBte2LineupString()
            // ott_provider_ids is added unless ref_types is non-empty and contains "channel". For
            // example, "program,channel" skips it, while a missing or empty ref_types adds it.
            if (StringUtils.hasText(bte2List)) {
                if (!params["ref_types"].isNullOrEmpty()) {
                    if (!params["ref_types"]!!.contains("channel")) {
                        params["ott_provider_ids"] = bte2List!!
                    }
                } else {
                    params["ott_provider_ids"] = bte2List!!
                }
            }
            val repository = SearchRepository(guideApi)
            // One LongRef is shared by the start and total-time consumers, so the logged total
            // runs from the first-page subscription to the merged result.
            val startTime: Ref.LongRef = Ref.LongRef()
            return repository // fetch the search details for the specified request
                .fetchSearchDetails(request) // update start time for performance tracking purposes
                .doOnSubscribe(StartTimeConsumer(startTime, repository)) // subscribe on the given scheduler
                .subscribeOn(scheduler) // fetch all remaining pages in parallel (if applicable)
                .flatMap(
                    FirstPageFetchFunction(
                        repository,
                        request,
                        scheduler
                    )
                ) // log total time it took the complete the whole series of search requests
                .doOnSuccess(LogTotalTimeConsumer(startTime, repository))
        }
    }

    companion object {

        @JvmStatic
        fun logSearch(msg: String) {
            AppLogger.getInstance().info("Search", msg)
        }
    }
}
