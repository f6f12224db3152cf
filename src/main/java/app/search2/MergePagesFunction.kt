package app.search2

import app.search2.SearchRepository.SearchResultsPage
import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Function that merges all the remaining pages into a single response.
 */
class MergePagesFunction(
        private val repository: SearchRepository,
        private val firstPage: SearchResultsPage) : Function<List<SearchResultsPage>, SearchDetailsResponse> {

    /**
     * Pages arrive in completion order, so they are sorted by index first. Hits are appended to
     * the first page's response in place, and that same object is returned.
     */
    override fun apply(pages: List<SearchResultsPage>): SearchDetailsResponse {
        // order the pages by page index
        val remainingPagesInOrder = pages
                .sortedWith(compareBy<SearchResultsPage> { it.page })
        val fullResponse = firstPage.response
        for (page in remainingPagesInOrder) {
            fullResponse.hits.addAll(page.response.hits)
        }
        return fullResponse
    }
}
