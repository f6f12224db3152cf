package cache

import app.offers.OfferSummary
import io.reactivex.rxjava3.functions.Consumer
import offers.OffersDataSource

/**
 * Replaces the offers that [offersSource] holds with freshly loaded ones, under its lock.
 */
class OfferCacheUpdater(private val offersSource: OffersDataSource) : Consumer<List<OfferSummary>> {
    override fun accept(loaded: List<OfferSummary>) {
        synchronized(offersSource.lock) {
            offersSource.offers.clear()
            for (summary in loaded) {
                offersSource.offers[summary.offer.offer_id] = summary
            }
        }
        OffersDataSource.logger.info("OffersDataSource: ${loaded.size} offers loaded")
    }
}
