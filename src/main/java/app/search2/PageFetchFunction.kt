/*
 * Fetches one later page of a search: for a page index it copies the first page's request, sets
 * the offset, calls fetchSearchDetails on the given scheduler and wraps the response with
 * PageResultMapper, logging at subscribe and on success.
 */
package app.search2

import app.search2.SearchRepository.SearchRequest2
import app.search2.SearchRepository.SearchResultsPage
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class PageFetchFunction(
    private val repository: SearchRepository,
    private val pageSize: Int,
    private val pageRequest: SearchResultsPage,
    private val scheduler: Scheduler
) : Function<Int, Single<SearchResultsPage>> {

    override fun apply(page: Int): Single<SearchResultsPage> {
        SearchRepository.logSearch("Fetch search results page: $page") // copy the parent pages request params
        // The params map is copied so setting offset here does not change the first page's request
        // or those of other pages running in parallel.
        val request = SearchRequest2(
            LinkedHashMap(pageRequest.request.params),
            pageRequest.request.sharedGrouping,
            pageRequest.request.retryOption
        )
        // Offset is page size times index, e.g. page 2 at size 100 starts at 200.
        request.params["offset"] = (pageSize * page) .toString()
        return repository.fetchSearchDetails(request) // map the response in a SearchResultsPage object
            .map(
                PageResultMapper(
                    page,
                    pageRequest,
                    request
                )
            )
            .subscribeOn(scheduler) // log when we start loading a page
            .doOnSubscribe(
                LogPageLoadingConsumer(
                    repository,
                    page
                )
            ) // log when we finished loading a page
            .doOnSuccess(
                LogPageLoadedConsumer(
                    repository,
                    page
                )
            )
    }
}
