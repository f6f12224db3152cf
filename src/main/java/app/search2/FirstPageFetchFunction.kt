/*
 * Given the first page of a search response, fetches any remaining pages in parallel and merges
 * them into it. If the first page already holds every hit in total, it is returned as is.
 * Otherwise the page count comes from total and first page size, each later page is fetched
 * through PageFetchFunction, and MergePagesFunction appends their hits in page order.
 */
package app.search2

import app.search2.SearchRepository.SearchRequest2
import app.search2.SearchRepository.SearchResultsPage
import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import kotlin.math.ceil

class FirstPageFetchFunction(
    private val repository: SearchRepository,
    private val request: SearchRequest2,
    private val scheduler: Scheduler
) : Function<SearchDetailsResponse, Single<SearchDetailsResponse>> {

    override fun apply(firstPageResponse: SearchDetailsResponse): Single<SearchDetailsResponse> {
        SearchRepository.logSearch("Fetch first page for: ")
        val merged: Single<SearchDetailsResponse>
        if (firstPageResponse.hits.size < firstPageResponse.total) {
            val firstPageSize = firstPageResponse.hits.size
            val firstPage = SearchResultsPage(
                0,
                firstPageResponse,
                firstPageSize,
                request
            ) // the remaining pages use a page size of 200 if the first page held more than 100 hits, 100 otherwise
            // Example: first page of 100 hits with total 250 gives size 100, ceil(2.5) = 3, so 2
            // more pages, indices 1 and 2.
            val remainingPages = ceil(firstPageResponse.total.toFloat() / if (firstPageSize > 100) 200 else 100)
                .toInt() - 1
            val pageSize: Int = if (firstPageSize > 100) 200 else 100
            val remainingResults = Observable.range(1, remainingPages)
                .flatMapSingle<SearchResultsPage>(
                    PageFetchFunction(
                        repository,
                        pageSize,
                        firstPage,
                        scheduler
                    )
                )
            // toList waits for every page, so one failed page fails the merged Single.
            merged = remainingResults.toList()
                .map(MergePagesFunction(repository, firstPage))
                .doOnSubscribe(LogParallelLoadConsumer())
                .doOnSuccess(LogAllPagesLoadedConsumer())
        } else {
            merged = Single.just(firstPageResponse)
        }
        return merged
    }
}
