package purchases

import vending.purchase.PurchaseService
import vending.purchase.PurchasedDetails

/**
 * Answers purchase questions from the current purchase source: the signed-in user's purchases, or
 * none while the user is anonymous.
 */
class PurchaseCache {
    var purchasesDataSource: PurchaseService = AnonymousPurchases()

    fun getPurchase(offerId: String): PurchasedDetails? = purchasesDataSource.getPurchase(offerId)

    /** The first of [offerIds], in order, that the user has a purchase of; null when none. */
    fun findPurchaseOfferId(offerIds: List<String>?): String? = offerIds?.firstOrNull { getPurchase(it) != null }

    /** Loads the purchases of the current source again (app.details2.DismissHandler kind 2, after a PIN alert, is its only caller). */
    fun refreshPurchases(): io.reactivex.rxjava3.core.Single<List<com.symerex.client.rest.data.PurchasedData>> =
        purchasesDataSource.loadPurchases()
}
