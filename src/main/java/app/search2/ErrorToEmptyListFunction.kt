package app.search2

import app.search2.SearchRepository.SearchResultsPage
import io.reactivex.rxjava3.functions.Function

/**
 * Function that handles errors during the paging requests and simply emits an empty list upon error.
 */
object ErrorToEmptyListFunction : Function<Throwable, List<SearchResultsPage>> {

    /**
     * The throwable is discarded, so the consumer of this result sees no pages and no error.
     */
    override fun apply(throwable: Throwable): List<SearchResultsPage> {
        return emptyList<SearchResultsPage>()
    }
}
