package app.search2

import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * A [Consumer] that simply logs how long it took for the search request to complete.
 */
class LogTotalTimeConsumer(
    private val startTime: Ref.LongRef,
    repository: SearchRepository
) : Consumer<SearchDetailsResponse> {

    override fun accept(t: SearchDetailsResponse) {
        // This is wall-clock time from the first-page subscription, including every parallel page
        // request.
        val totalTime = System.currentTimeMillis() - startTime.element
        SearchRepository.logSearch("successfully loaded all pages in $totalTime ms")
    }
}
