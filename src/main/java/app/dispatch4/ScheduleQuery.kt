package app.dispatch4

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier

/**
 * The catch-up query of a ScheduleUpdater: DataSupplier's kind 0 (the programmes of the channels
 * in the window around timestamp) typed for Observable.defer. DispatchSupplier kind 0 is its only
 * user.
 */
class ScheduleQuery(
    private val repository: CatchupSourceHolder,
    private val channelIds: List<String>,
    private val timestamp: Long,
    private val kind: Int
) : Supplier<Observable<ContentData>> {

    @Suppress("UNCHECKED_CAST")
    override fun get(): Observable<ContentData> =
        DataSupplier(repository, channelIds, timestamp, kind).get() as Observable<ContentData>
}
