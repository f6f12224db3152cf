package com.symerex.client.vending

import cache.OfferCacheUpdater
import com.symerex.client.connect.core.models.OfferDetailsMapper
import com.symerex.client.connect.core.util.RetryPolicy
import com.symerex.client.rest.data.PurchasedData
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.vending.error.VendingException
import offers.OfferEntry
import offers.OffersDataSource
import rx.Completable
import rx.schedulers.Schedulers

internal class PurchasedDataOffersFunction(private val refresher: Refresher) :
    (List<PurchasedData>) -> Completable {
    override fun invoke(purchasedData: List<PurchasedData>): Completable {
        // Each purchased entry becomes an OfferEntry with an empty list, one per purchase in input
        // order.
        val offerEntries = purchasedData.map { OfferEntry(it.offer_id, ArrayList()) }
        val offersSource = refresher.offersSource as OffersDataSource
        val logger = OffersDataSource.logger
        logger.info("OffersDataSource: Requesting offers...")
        // The cached offers are reused when they cover exactly the requested offer ids
        val unchanged = offersSource.offers.isNotEmpty() &&
            offersSource.offers.size == offerEntries.size &&
            offerEntries.all { offersSource.offers.containsKey(it.offerId) }
        return if (unchanged) {
            logger.info("OffersDataSource: OffersDataSource list unchanged, task completed.")
            Completable.c()
        } else if (AccessibilityTextJoiner.isEmpty(offerEntries)) {
            Completable.error(VendingException())
        } else {
            logger.info("OffersDataSource: Requesting offers from server")
            // All requested ids go into one joined argument, so a single request covers every
            // offer.
            val offerIds = AccessibilityTextJoiner.join(offerEntries.map { it.offerId })
            Completable.s(
                offersSource.api.getOfferDetailsObservable(offerIds, "launch_sequence").G(Schedulers.io())
                    .n(RetryPolicy(5)).v(OfferDetailsMapper(offerEntries, 2)).K()
                    .h(OfferCacheUpdater(offersSource, 8))
            )
        }
    }

}
