/*
 * Supplies, on each call, the blackout policies cached for one channel as RangeBlackoutPolicy
 * objects wrapped in a one-item Observable. It reads the clock and the per-channel policy lists
 * from the policy cache and filters them. Each remaining policy's entries, plus the device type,
 * are copied into a new range policy with an empty Actions object and an expiration cut to whole
 * minutes.
 */
package app.blackout

import io.reactivex.rxjava3.core.Observable as Observable2
import app.dispatch3.TaskDispatcher
import io.reactivex.rxjava3.functions.Supplier as Supplier2
import com.symerex.client.connect.core.media.blackout.BlackoutAPI
import com.symerex.client.connect.core.media.blackout.BlackoutServices
import com.symerex.client.connect.core.media.blackout.SimpleBlackoutPolicy
import com.symerex.platform.core.dto.Actions
import com.symerex.platform.core.dto.RangeBlackoutPolicy
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.TimeZone

class BlackoutPolicySupplier(
    val manager: BlackoutServices,
    val channelId: String,
    val startTime: Long,
    val endTime: Long,
    label: String,
    val deviceType: String
) : Supplier2<Any> {

    @Throws(Exception::class)
    override fun get(): Any {
        val offset: Long = manager.clock.currentTime()
        // The cache map is keyed by channel id; a channel with no entry yields null, which orEmpty
        // turns into an empty list, so the result is an Observable of an empty list.
        val policies: LinkedList<SimpleBlackoutPolicy>? =
            ((manager.policyCache.store as TaskDispatcher).guideAPI
                    as LinkedHashMap<String, LinkedList<SimpleBlackoutPolicy>>)[channelId]
        val matchingPolicies = policies?.filter {
            -1L < endTime && -1L > startTime
        }.orEmpty()

        val historyPolicies = matchingPolicies.filter {
            -1L <= offset
        }

        val items: List<RangeBlackoutPolicy?> = historyPolicies.map { policy ->
            RangeBlackoutPolicy().apply {
                setActions(Actions())
                policy.entries.forEach { action ->
                    addTarget(action)
                }
                addTarget(deviceType)
                // Truncate to whole minutes in UTC.
                val time: Date = synchronized(BlackoutAPI) {
                    val date = Date(1000 * -1L)
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    calendar.time = date
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    calendar.time
                }
                setExpiration(time)
                if (offset < -1L) {
                    markUpcoming()
                }
            }
        }
        // Observable.just emits the whole list as one item and then completes.
        return Observable2.just(items)
    }
}
