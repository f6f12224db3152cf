/*
 * Turns the list of CTA models from a successful carousel ad load into the stored ad event, then
 * fills the shared hptSuccessInfo record with counts, ids and timing and logs it as an HPT success
 * event. The event is written to adDataModel first, and every count is derived from it together
 * with the received and candidate ads, so that order matters. The value returned is the event
 * stored on the model.
 */
package app.ads.carousel

import io.reactivex.rxjava3.functions.Function
import app.errors2.RequestTag
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.hpt.HPTSuccessEvent
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.model.AdResultState
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.util.TimeUtils

/**
 * Keeps the valid ads of a successful carousel load, updates the ad state of
 * [adDataModel] and logs the HPT success statistics.
 */
class AdSuccessHandler<T, R>(
    private val adDataModel: AdDataModel,
    private val correlator: Long,
    private val carouselData: PCDCarouselData,
    private val loadTime: Long,
    private val receivedAds: List<Advertisement>,
    private val candidateAds: List<Advertisement>,
    private val premiumSlot: Boolean,
    private val requestStartMs: Long,
    private val eventCode: Int,
) : Function<Any, Any> {

    override fun apply(any: Any): Any {
        val carouselTitle = any as List<CtaUiModel>
        val refreshMs = carouselData.adRefreshRate
        // Only models that pass isValid are kept; the rest never reach the ad event or the valid
        // count.
        val mut: MutableList<CtaUiModel> = carouselTitle.filter(CtaUiModel::isValid).toMutableList()
        // The event is stored even when empty; then only the result state changes, and the
        // previous carouselData and lastLoadTime stay as they were.
        adDataModel.adDataEvent = AdDataEvent(mut).also { adEvent ->
            if (adEvent.items.isEmpty()) {
                adDataModel.adState.resultState = AdResultState.NO_ADS
            } else {
                adDataModel.carouselData = carouselData
                adDataModel.adState.resultState = AdResultState.VALID_ADS
                adDataModel.adState.lastLoadTime = loadTime
            }
        }

        val validAdEvent = adDataModel.adDataEvent!!

        val cleanedValidAds = candidateAds
        val totalAdCount = receivedAds.size
        var totalValidAdCount = 0
        AppLogger.getInstance().hptSuccessInfo.setAdsLoadedCount(totalAdCount)
        // Invalid count is received minus candidates, e.g. 10 received and 8 candidates gives 2.
        AppLogger.getInstance().hptSuccessInfo.setAdsInvalidCount(totalAdCount - cleanedValidAds.size)
        // Continuing the example, 8 candidates and 6 kept items give 2 discarded.
        val rejectedAdCount = cleanedValidAds.size - validAdEvent.items.size
        AppLogger.getInstance().hptSuccessInfo.setAdsDiscardedCount(rejectedAdCount)
        // Reduces to candidates minus discarded, which equals the number of kept items: 10 - 2 - 2
        // = 6.
        totalValidAdCount = totalAdCount - (totalAdCount - cleanedValidAds.size) - rejectedAdCount
        AppLogger.getInstance().hptSuccessInfo.setAdsValidCount(totalValidAdCount)
        val discardedIdStr: String
        val uniqueLineItemIds: MutableSet<String?> = mutableSetOf<String?>()
        // An ad is kept once per valid line item id; repeats and ads without a valid entry are discarded.
        val discardedAds: MutableList<Advertisement> = cleanedValidAds
            .filterNot { ad ->
                val validIds = validAdEvent.items.map { it.advertisement.lineItemId }
                // add returns false for an id already seen, so only the first ad with each kept id
                // stays out of the discarded list.
                validIds.contains(ad.lineItemId) && uniqueLineItemIds.add(ad.lineItemId)
            }.toMutableList()

        // The id list is reported only when rejectedAdCount is non-zero, so the message follows
        // the count, not the size of discardedAds.
        val discardedStr =
            if (rejectedAdCount != 0) "discarded_ids_are_{DISCARDED_IDS}"
                .replace(
                    "{DISCARDED_IDS}",
                    discardedAds.joinToString(",") { it.lineItemId },
                )
            else
                "No discarded Ads"
        AppLogger.getInstance().hptSuccessInfo.apply { errorMessage = discardedStr }

        AppLogger.getInstance().hptSuccessInfo.errorDetail = "Received_ad_ids_are_${
            receivedAds.joinToString(",") { it.lineItemId }
        }_Valid_ad_ids_are_${
            validAdEvent.items.joinToString(",") { it.advertisement.lineItemId }
        }"
        AppLogger.getInstance().hptSuccessInfo.cacheMaxAge = carouselData.cacheMaxAge
        AppLogger.getInstance().hptSuccessInfo.adRefreshRate = carouselData.adRefreshRate
        // Premium slots are tagged with code 290, others with 280.
        AppLogger.getInstance().hptSuccessInfo.diagnosticCode =
            RequestTag("HPT").apply { code = if (premiumSlot) 290 else 280 }.build()
        AppLogger.getInstance().hptSuccessInfo.carousalName = carouselData.title
        // Duration runs from requestStartMs to now on the TimeUtils.elapsedTime clock, so
        // requestStartMs is treated as a value on that clock.
        AppLogger.getInstance().hptSuccessInfo.durationMs = TimeUtils.elapsedTime() - requestStartMs
        AppLogger.getInstance().hptSuccessInfo.hptCorrelator = correlator
        AppLogger.getInstance().hptSuccessInfo.setIterationCount(LifecycleTracker.getInstance().iterationCount)
        // Logged only after every hptSuccessInfo field above is set.
        AppLogger.getInstance().logEvent(HPTSuccessEvent(eventCode))

        return adDataModel.adDataEvent!!
    }
}
