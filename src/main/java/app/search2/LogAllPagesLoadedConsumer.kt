/*
 * Logs once the merged response of all additional pages is emitted; the response itself is
 * ignored.
 */
package app.search2

import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Consumer

class LogAllPagesLoadedConsumer : Consumer<SearchDetailsResponse> {

    override fun accept(searchDetailsResponse: SearchDetailsResponse) {
        SearchRepository.logSearch("successfully loaded all additional pages")
    }
}
