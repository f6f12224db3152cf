package offers

import io.reactivex.rxjava3.core.Single

/** The source of the store offers a screen shows (TaskDispatcher forwards to its target's). */
interface OfferDelegate {
    fun getOffer(offerId: String): OfferDetails

    /** The query string that asks the store for the given SKUs. */
    fun skuQuery(skuIds: List<String>): String

    fun loadOffers(): Single<*>
}
