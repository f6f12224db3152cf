/*
 * On subscription to the first-page fetch, logs and stores the current time in the shared LongRef
 * that LogTotalTimeConsumer later subtracts from.
 */
package app.search2

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

class StartTimeConsumer(
    private val startTime: Ref.LongRef,
    repository: SearchRepository
) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        SearchRepository.logSearch("loading first page")
        startTime.element = System.currentTimeMillis()
    }
}
