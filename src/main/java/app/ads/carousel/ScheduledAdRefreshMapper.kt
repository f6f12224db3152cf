package app.ads.carousel

import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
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
) : Function<Any, Any> {
    override fun apply(p1: Any): Any = when (kind) {
        // The tick value is ignored. MultiStepMapper kind 0 passes each result to the observer
        // after observeOn.
        0 -> {
            AppLogger.getInstance().log("AdDataModel", "Scheduled Ad Refresh under progress")
            val adDataModel = source as AdDataModel
            val observer = consumer as Consumer<AdDataEvent>
            adDataModel.requestAds()
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(MultiStepMapper(observer, 0))
        }
        else -> {
            // consumer goes first and the incoming value second.
            val combiner = source as BiFunction<Any, Any, Any>
            combiner.apply(consumer, p1)
        }
    }
}
