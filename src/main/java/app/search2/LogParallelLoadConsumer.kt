/*
 * Logs when the combined fetch of every page after the first is subscribed to.
 */
package app.search2

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class LogParallelLoadConsumer : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        SearchRepository.logSearch("loading all additional pages in parallel")
    }
}
