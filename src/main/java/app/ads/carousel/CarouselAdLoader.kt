/*
 * Starts a non-forced carousel ad load (false) for each carousel data item; adIndex is a shared
 * IntRef read on each call, so its current value is used.
 */
package app.ads.carousel

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import kotlin.jvm.internal.Ref

class CarouselAdLoader<T, R>(
    private val adDataModel: AdDataModel,
    private val requestTime: Long,
    private val adIndex: Ref.IntRef,
    private val cacheAge: Long,
) : Function<Any, Any> {

    override fun apply(pcdData: Any): Any =
        adDataModel.loadCarouselAds(pcdData as PCDCarouselData, false, requestTime, adIndex.element, cacheAge)
}
