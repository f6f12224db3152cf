package app.dispatch4

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Action

/**
 * Kind 0: the end of a ScheduleUpdater query (success or error). The shared list becomes the
 * updater's result, the pending items are taken, and the listener is told through
 * DispatchRunnable kind 0. DispatchSupplier kind 0 is its only user.
 */
class ScheduleFinishHandler(val kind: Int, val target: ScheduleUpdater, val list: MutableList<Any>) : Action {
    override fun run() {
        target.result = list.filterIsInstance<ContentData>()
        target.pending.clear()
        DispatchRunnable(target, 0).run()
    }
}
