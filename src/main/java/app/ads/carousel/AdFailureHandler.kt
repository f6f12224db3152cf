package app.ads.carousel

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.tv.hpt.model.AdDataModel

/**
 * Reports a failed carousel ad load and falls back to an empty ad event,
 * so the stream keeps running.
 */
class AdFailureHandler<T, R>(
    private val adDataModel: AdDataModel,
    private val requestTime: Long,
) : Function<Any, Any> {
    /**
     * The input must be a Throwable or the cast throws. The false flag matches the one
     * CarouselAdLoader passes.
     */
    override fun apply(throwable: Any): Any {
        adDataModel.onAdLoadError(throwable as Throwable, false, requestTime)
        return adDataModel.createAdDataEvent(emptyList<Any>(), requestTime, -1, -1)
    }
}
