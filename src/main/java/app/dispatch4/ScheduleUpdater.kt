package app.dispatch4

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.util.TimeUtils

/**
 * Keeps the catch-up schedule of one channel up to date. DispatchSupplier kind 0 builds its query
 * (programmes of the channel since lastUpdateTime, from the repository's catch-up source), the
 * items land in result, and DispatchRunnable kind 0 hands result to the listener. Those arms,
 * DispatchAction kind 1, ScheduleItemsConsumer and ScheduleFinishHandler are its only users.
 * Times are in seconds.
 */
class ScheduleUpdater(val repository: CatchupSourceHolder, val channelId: String, val listener: Listener) {

    /** Told the programmes of the last update. */
    interface Listener {
        fun onResult(result: List<ContentData>)
    }

    /** Start of the next query window; 0 = never updated. */
    var lastUpdateTime = 0L

    /** The items of the last finished update. */
    var result: List<ContentData> = emptyList()

    /** Items received but not yet handed to the listener. */
    val pending = ArrayList<ContentData>()

    val now: Long
        get() = TimeUtils.nowSeconds()

    fun pendingCount(): Int = pending.size
}
