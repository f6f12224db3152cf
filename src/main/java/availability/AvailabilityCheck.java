package availability;

import com.symerex.client.vending.constants.VendingConstants;

import offers.OfferEntry;
import vending.purchase.PurchasedDetails;

/**
 * An offer with the user's purchase of it, as the vending list (VendingContentDataSource's
 * AvailabilityFilter and comparators) reads it; com.symerex.client.vending.OfferStatus is the one
 * kind made.
 */
public abstract class AvailabilityCheck {

    public final OfferEntry offer;
    /** The offer again, as the display-order comparator reads it. */
    public final OfferEntry item;
    /** The user's purchase of the offer, null when there is none. */
    public final PurchasedDetails purchaseDetails;

    protected AvailabilityCheck(OfferEntry offer, PurchasedDetails purchaseDetails) {
        this.offer = offer;
        this.item = offer;
        this.purchaseDetails = purchaseDetails;
    }

    public abstract VendingConstants.PURCHASE_STATE getPurchaseState();

    /** The user may watch what the offer grants. */
    public abstract boolean isEntitled();
}
