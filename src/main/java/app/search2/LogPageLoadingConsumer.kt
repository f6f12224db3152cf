/*
 * Logs, when a page fetch is subscribed to, that the page with the constructor's index is loading.
 */
package app.search2

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class LogPageLoadingConsumer(
    repository: SearchRepository,
    private val pageIndex: Int
) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        SearchRepository.logSearch("loading page $pageIndex")
    }
}
