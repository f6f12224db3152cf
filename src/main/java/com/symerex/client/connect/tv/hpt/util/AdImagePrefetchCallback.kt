/*
 * Handles the outcome of prefetching an ad's hero image, as a FrescoImage.Callback bound to one
 * CtaUiModel and one SingleEmitter. Every outcome ends by completing the emitter with the same
 * model, so a failed image never fails the Single. Instead, heroImageLoaded tells downstream code
 * whether the image is usable. On a fresh download it also fetches the encoded image again through
 * the Fresco pipeline, so that AdImagePrefetcher can report its size to the shared
 * PerformanceTask. A failure logs the ad as discarded.
 */
package com.symerex.client.connect.tv.hpt.util

import android.net.Uri
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageSizeSubscriber
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import app.di2.AdImagePrefetcher
import io.reactivex.rxjava3.core.SingleEmitter as SuccessCallback
import app.errors2.RequestTag
import app.performance.PerformanceTask

class AdImagePrefetchCallback(
    private val adBatch: AdBatchTracker,
    private val adItem: CtaUiModel,
    private val prefetchState: PerformanceTask,
    private val emitter: SuccessCallback<CtaUiModel>
) : FrescoImage.Callback {

    override fun onAlreadyCached(url: String) {
        AppLogger.get().debug("AdImagePrefetcher", "HPTPrefetch already in cache: $url")
        adItem.heroImageLoaded = true
        // The performance task is started only on the cached and success paths, never on failure.
        prefetchState.markStart()
        emitter.onSuccess(adItem)
    }

    override fun onPrefetchSuccess(url: String) {
        AppLogger.get().debug("AdImagePrefetcher", "HPTPrefetch Success: $url")
        adItem.heroImageLoaded = true
        prefetchState.markStart()
        // Passes the batch, the task, the URL and the line item id to AdImagePrefetcher, which
        // ImageSizeSubscriber calls back once the encoded bytes arrive.
        val heroBitmapCallback = AdImagePrefetcher(
            adBatch, prefetchState,
            url, adItem.advertisement.lineItemId
        )
        val heroUri = Uri.parse(url)
        // The size fetch runs on the caller thread executor, and the emitter below completes
        // without waiting for it.
        Fresco.getImagePipeline()
            .fetchEncodedImage(ImageRequest.fromUri(heroUri), null)
            .subscribe(
                ImageSizeSubscriber(heroBitmapCallback),
                CallerThreadExecutor.getInstance()
            )
        emitter.onSuccess(adItem)
    }

    override fun onPrefetchFailed(url: String) {
        AppLogger.get()
            .debug("AdImagePrefetcher", "Failed to prefetch hero image..${adItem.imageUrl()}")
        // Gives -1 when the advertisement is not in the batch list, and requires loadedAdsList to
        // have been assigned.
        adItem.adIndex = adBatch.loadedAdsList.indexOf(adItem.advertisement)
        val source = RequestTag("HPT")
        // Sequence 22 marks the event source of this hero-image discard.
        source.sequence = 22
        adBatch.adLogger.logEvent(
            itemSaved = adItem,
            eventName = "AD_DISCARDED",
            "Ad_tile_[TILE_POSITION]_is_discarded-" +
                    "Ad_will_not_be_shown_to_user_DISCARD: HPT Ad Image Load fail - " +
                    "Ad tile number [TILE_POSITION] could not load Image " +
                    "lineItemId:[LINE_ITEM_ID]",
            extraInfo = "AD_DISCARDED due to HPH Image loading failed",
            source = source.build()
        )
        adItem.heroImageLoaded = false
        // Emits success even on failure, so consumers must check heroImageLoaded rather than rely
        // on an error signal.
        emitter.onSuccess(adItem)
    }
}
