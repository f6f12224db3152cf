package app.offers

import com.symerex.client.vending.VendingManager

/**
 * An offer's purchase status as an offer item's action label reads it (ContentTextMapper, from
 * ContentData.getAvailability); com.symerex.client.vending.OfferStatus is the one kind made.
 */
interface AvailabilityCheck {
    val status: VendingManager.PurchaseStatus
}
