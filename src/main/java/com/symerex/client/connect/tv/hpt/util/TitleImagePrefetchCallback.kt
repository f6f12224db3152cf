/*
 * Records whether an ad's title image prefetch worked by setting titleImageLoaded, and always
 * completes the emitter with the model, even on failure. Unlike the hero image callback, it starts
 * no performance task and logs no size.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import io.reactivex.rxjava3.core.SingleEmitter as SuccessCallback
class TitleImagePrefetchCallback(
    private val adItem: CtaUiModel,
    private val emitter: SuccessCallback<CtaUiModel>
) : FrescoImage.Callback {

    override fun onAlreadyCached(url: String) {
        adItem.titleImageLoaded = true
        emitter.onSuccess(adItem)
    }

    override fun onPrefetchSuccess(url: String) {
        adItem.titleImageLoaded = true
        emitter.onSuccess(adItem)
    }

    override fun onPrefetchFailed(url: String) {
        AppLogger.get()
            .debug("AdImagePrefetcher", "Failed to prefetch title image..${adItem.imageUrl()}")
        adItem.titleImageLoaded = false
        emitter.onSuccess(adItem)
    }
}
