package purchases

import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single
import vending.purchase.PurchaseService
import vending.purchase.PurchasedDetails

/**
 * The purchases of a user who is not signed in: there are none, so every offer is unpaid and no SKU
 * is granted.
 */
class AnonymousPurchases : PurchaseService {
    override fun getPurchase(offerId: String?): PurchasedDetails? = null

    override fun findPurchasedSku(skuIds: List<String>?): String? = null

    override fun loadPurchases(): Single<List<PurchasedData>> = Single.just(emptyList())
}
