package app.actions

import app.dispatch4.ScheduleUpdater
import io.reactivex.rxjava3.functions.Action

/**
 * Kind 1: hands the items a ScheduleUpdater holds pending to its listener, on the thread it is
 * run on (DispatchSupplier kind 0 runs it on the main thread before a new query). DispatchSupplier
 * kind 0 is its only user.
 */
class DispatchAction(val target: ScheduleUpdater, val kind: Int) : Action {
    override fun run() {
        val items = ArrayList(target.pending)
        target.pending.clear()
        target.listener.onResult(items)
    }
}
