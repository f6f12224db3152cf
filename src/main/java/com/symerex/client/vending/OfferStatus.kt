package com.symerex.client.vending

import app.offers.OfferSummary
import vending.purchase.PurchasedDetails

/**
 * An offer with the user's purchase of it, if any. An offer counts as purchased while its purchase
 * is active or canceled (a canceled purchase runs to the end of its term); anything else, and no
 * purchase at all, is unpaid.
 */
class OfferStatus(val offer: OfferSummary, val purchase: PurchasedDetails?) {
    val isPurchased: Boolean
        get() = purchase?.purchase?.status.let { it.equals(ACTIVE, true) || it.equals(CANCELED, true) }

    /** Bought ahead of its start: a prepaid purchase grants the offer as well. */
    val wasPrepaid: Boolean
        get() = purchase?.purchase?.offer_type.equals(PREPAID, true)

    val status: VendingManager.PurchaseStatus
        get() = when {
            isPurchased -> VendingManager.PurchaseStatus.PURCHASED
            wasPrepaid -> VendingManager.PurchaseStatus.WAS_PREPAID
            else -> VendingManager.PurchaseStatus.NOT_PURCHASED
        }

    /** The offer is held: purchased (active or canceled) or bought ahead of its start. */
    fun isAvailable(): Boolean = isPurchased || wasPrepaid

    private companion object {
        const val ACTIVE = "active"
        const val CANCELED = "canceled"
        const val PREPAID = "prepaid"
    }
}
