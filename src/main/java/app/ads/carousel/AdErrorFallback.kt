package app.ads.carousel

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.model.AdResultState

/**
 * Reports a failed forced ad load, marks the state as having no ads and returns
 * the last ad event while the stored carousel data is still valid, or an empty
 * ad event otherwise.
 */
class AdErrorFallback<T, R>(
    private val adDataModel: AdDataModel,
    private val requestTime: Long,
) : Function<Any, Any> {

    override fun apply(throwable: Any): Any {
        adDataModel.onAdLoadError(throwable as Throwable, true, requestTime)
        // NO_ADS is set even when the previous event is still returned below.
        adDataModel.adState.resultState = AdResultState.NO_ADS
        // A null adDataEvent or invalid carousel data both fall back to an empty event.
        val event = if (adDataModel.isCarouselDataValid(adDataModel.carouselData)) adDataModel.adDataEvent else null
        return event ?: adDataModel.createAdDataEvent(emptyList<Any>(), requestTime, -1, -1)
    }
}
