/*
 * Logs, when a page Single succeeds, a message naming the page index fixed at construction.
 */
package app.search2

import app.search2.SearchRepository.SearchResultsPage
import io.reactivex.rxjava3.functions.Consumer

class LogPageLoadedConsumer(
    repository: SearchRepository,
    private val pageIndex: Int
) : Consumer<SearchResultsPage> {

    override fun accept(searchResultsPage: SearchResultsPage) {
        SearchRepository.logSearch("successfully loaded page $pageIndex")
    }
}
