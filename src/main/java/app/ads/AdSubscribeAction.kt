package app.ads

import android.net.Uri
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.connect.tv.hpt.util.AdBatchTracker
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * The hero-image step of an HPT ad tile (BlackoutPipelineFunction kind 6, its only user, with
 * [kind] 8): prefetches [item]'s hero image into Fresco's bitmap cache and emits the item with
 * heroImageLoaded telling whether it can be shown. Like AdImagePrefetchCallback, a failed image
 * never fails the stream; it is logged with the batch of [tracker].
 */
class AdSubscribeAction(
    val kind: Int,
    private val item: CtaUiModel,
    private val tracker: AdBatchTracker
) : SingleOnSubscribe<CtaUiModel> {

    override fun subscribe(emitter: SingleEmitter<CtaUiModel>) {
        val url = item.imageUrl()
        if (url.isNullOrEmpty()) {
            failed(emitter, url)
            return
        }
        Fresco.getImagePipeline()
            .prefetchToBitmapCache(ImageRequest.fromUri(Uri.parse(url))!!, null)
            .subscribe(object : BaseDataSubscriber<Void>() {
                override fun onNewResultImpl(dataSource: DataSource<Void>) {
                    item.heroImageLoaded = true
                    emitter.onSuccess(item)
                }

                override fun onFailureImpl(dataSource: DataSource<Void>) {
                    failed(emitter, url)
                }
            }, CallerThreadExecutor.getInstance())
    }

    private fun failed(emitter: SingleEmitter<CtaUiModel>, url: String?) {
        AppLogger.get().debug(
            "AdImagePrefetcher",
            "Failed to prefetch hero image..$url (batch ${tracker.batchNo}, line item ${item.advertisement.lineItemId})"
        )
        item.heroImageLoaded = false
        emitter.onSuccess(item)
    }
}
