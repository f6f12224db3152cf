/*
 * Wraps a fetched page response as a SearchResultsPage carrying its index and its own request,
 * with pageSize copied from the first page.
 */
package app.search2

import app.search2.SearchRepository.SearchRequest2
import app.search2.SearchRepository.SearchResultsPage
import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Function

class PageResultMapper(
    private val pageIndex: Int,
    private val firstPage: SearchResultsPage,
    private val request: SearchRequest2
) : Function<SearchDetailsResponse, SearchResultsPage> {

    override fun apply(t: SearchDetailsResponse): SearchResultsPage {
        val size = firstPage.pageSize
        return SearchResultsPage(
            pageIndex,
            t,
            size,
            request
        )
    }
}
