/*
 * Turns a list of purchases into a Completable that makes the offers source cache details for
 * exactly those offer ids. It builds raw offers from the purchases' offer ids. It completes at
 * once when the cache already matches them and fails when there are none. Otherwise it fetches
 * details on the io scheduler with retries, maps them, and writes the first result into the cache.
 */
package com.symerex.client.vending

import cache.OfferCacheUpdater
import com.symerex.client.connect.core.models.OfferDetailsMapper
import com.symerex.client.connect.core.util.RetryPolicy
import com.symerex.client.rest.data.PurchasedData
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.vending.error.VendingException
import app.offers.RawOffer
import offers.OffersDataSource
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class PurchasedDataOffersFunction(private val refresher: Refresher) :
    (List<PurchasedData>) -> Completable {
    override fun invoke(purchasedData: List<PurchasedData>): Completable {
        val offerEntries = purchasedData.map { RawOffer(it.offer_id, thumbnailFormats = ArrayList()) }
        val offersSource = refresher.offersSource as OffersDataSource
        val logger = OffersDataSource.logger
        logger.info("OffersDataSource: Requesting offers...")
        // The cached offers are reused when they cover exactly the requested offer ids
        val unchanged = offersSource.offers.isNotEmpty() &&
            offersSource.offers.size == offerEntries.size &&
            offerEntries.all { offersSource.offers.containsKey(it.offerId) }
        return if (unchanged) {
            logger.info("OffersDataSource: OffersDataSource list unchanged, task completed.")
            Completable.complete()
        } else if (AccessibilityTextJoiner.isEmpty(offerEntries)) {
            // Empty purchase lists come here, since the size comparison above never matches them.
            Completable.error(VendingException())
        } else {
            logger.info("OffersDataSource: Requesting offers from server")
            val offerIds = AccessibilityTextJoiner.join(offerEntries.map { it.offerId })
            // firstOrError takes only the first mapped emission and fails if none arrives, so the
            // cache updater runs at most once.
            Completable.fromSingle(
                offersSource.api.getOfferDetailsObservable(offerIds, "launch_sequence").subscribeOn(Schedulers.io())
                    .retryWhen(RetryPolicy(5)).map(OfferDetailsMapper(offerEntries)).firstOrError()
                    .doOnSuccess(OfferCacheUpdater(offersSource))
            )
        }
    }

}
