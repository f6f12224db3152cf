package app.dispatch4

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Consumer

/**
 * Kind 0: the items of a ScheduleUpdater query. They are added to the list shared with
 * ScheduleFinishHandler and the next query starts from now. DispatchSupplier kind 0 is its only
 * user.
 */
class ScheduleItemsConsumer(val kind: Int, val target: ScheduleUpdater, val list: MutableList<Any>) : Consumer<List<ContentData>> {
    override fun accept(items: List<ContentData>) {
        list.addAll(items)
        target.pending.addAll(items)
        target.lastUpdateTime = target.now
    }
}
