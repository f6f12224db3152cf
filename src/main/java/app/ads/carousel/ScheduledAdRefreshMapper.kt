package app.ads.carousel

import D9.c_2
import D9.g_2
import D9.o_2
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent

/**
 * Kind 0 requests the ads again on each scheduled tick and hands the result to
 * the observer on the main scheduler; any other kind combines [consumer] with
 * the incoming value through [source].
 */
class ScheduledAdRefreshMapper(
    private val kind: Int,
    private val source: Any,
    private val consumer: Any,
) : o_2<Any, Any> {
    override fun apply(p1: Any): Any = when (kind) {
        // The tick value is ignored. MultiStepMapper kind 0 passes each result to the observer
        // after observeOn.
        0 -> {
            AppLogger.getInstance().log("AdDataModel", "Scheduled Ad Refresh under progress")
            val adDataModel = source as AdDataModel
            val observer = consumer as g_2<AdDataEvent>
            adDataModel.requestAds()
                .observeOn(z9.a_2.a())
                .map(MultiStepMapper(observer, 0))
        }
        else -> {
            // consumer goes first and the incoming value second.
            val combiner = source as c_2<Any, Any, Any>
            combiner.h(consumer, p1)
        }
    }
}
