package com.symerex.client.vending

import app.offers.OfferSummary
import com.symerex.client.vending.constants.VendingConstants
import offers.OfferEntry
import vending.purchase.PurchasedDetails

/**
 * An offer with the user's purchase of it, if any. An offer counts as purchased while its purchase
 * is active or canceled (a canceled purchase runs to the end of its term); anything else, and no
 * purchase at all, is unpaid. The vending list reads it as an availability.AvailabilityCheck, an
 * offer item's label as an app.offers.AvailabilityCheck.
 */
class OfferStatus(val offer: OfferSummary, val purchase: PurchasedDetails?) :
    availability.AvailabilityCheck(OfferEntry(offer), purchase), app.offers.AvailabilityCheck {
    val isPurchased: Boolean
        get() = purchase?.purchase?.status.let { it.equals(ACTIVE, true) || it.equals(CANCELED, true) }

    /** Bought ahead of its start: a prepaid purchase grants the offer as well. */
    val wasPrepaid: Boolean
        get() = purchase?.purchase?.offer_type.equals(PREPAID, true)

    override val status: VendingManager.PurchaseStatus
        get() = when {
            isPurchased -> VendingManager.PurchaseStatus.PURCHASED
            wasPrepaid -> VendingManager.PurchaseStatus.WAS_PREPAID
            else -> VendingManager.PurchaseStatus.NOT_PURCHASED
        }

    /** The offer is held: purchased (active or canceled) or bought ahead of its start. */
    fun isAvailable(): Boolean = isPurchased || wasPrepaid

    /**
     * The purchase's state: active or canceled, each as its trial variant while the purchase has
     * trial time left; prepaid; else not purchased (no purchase, or one that no longer runs).
     */
    override fun getPurchaseState(): VendingConstants.PURCHASE_STATE {
        val data = purchase?.purchase ?: return VendingConstants.PURCHASE_STATE.NOT_PURCHASED
        val inTrial = data.has_trial && data.trial_remaining_duration > 0
        return when {
            data.status.equals(ACTIVE, true) ->
                if (inTrial) VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE else VendingConstants.PURCHASE_STATE.PURCHASED
            data.status.equals(CANCELED, true) ->
                if (inTrial) VendingConstants.PURCHASE_STATE.TRIAL_CANCELED else VendingConstants.PURCHASE_STATE.CANCELED
            wasPrepaid -> VendingConstants.PURCHASE_STATE.PREPAID
            else -> VendingConstants.PURCHASE_STATE.NOT_PURCHASED
        }
    }

    /** Entitled while the offer is held ([isAvailable]). */
    override fun isEntitled(): Boolean = isAvailable()

    private companion object {
        const val ACTIVE = "active"
        const val CANCELED = "canceled"
        const val PREPAID = "prepaid"
    }
}
