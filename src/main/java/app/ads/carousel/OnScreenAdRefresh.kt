package app.ads.carousel

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import app.blackout.BlackoutPipelineFunction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent

/**
 * On each refresh tick, requests the on-screen ads again and hands the result
 * to [observer] on the main scheduler.
 */
class OnScreenAdRefresh<T, R>(
    private val adDataModel: AdDataModel,
    private val observer: Consumer<AdDataEvent>,
) : Function<Any, Any> {

    /**
     * The tick value is ignored, and every call starts a new requestAds call.
     */
    override fun apply(ignored: Any): Any {
        AppLogger.getInstance().log("AdDataModel", "On Screen Ad Refresh under progress")
        // observeOn comes before map, so the hand-off to the observer runs on that scheduler.
        return adDataModel.requestAds()
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .map(BlackoutPipelineFunction(observer, 1))
    }
}
