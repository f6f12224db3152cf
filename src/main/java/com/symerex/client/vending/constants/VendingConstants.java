package com.symerex.client.vending.constants;

/**
 * The vending names that purchases are told apart by: the backend's purchase statuses and the
 * state of an offer for the user (com.symerex.client.vending.OfferStatus.getPurchaseState).
 */
public final class VendingConstants {

    private VendingConstants() {
    }

    /** A purchase's status as the backend sends it (PurchasedData.status). */
    public enum PURCHASED_STATUS {
        ACTIVE("active"),
        CANCELED("canceled");

        private final String value;

        PURCHASED_STATUS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * What the user holds of an offer: nothing, a purchase running or canceled (a canceled one runs
     * to the end of its term), either of those inside the purchase's trial, or a prepaid purchase.
     */
    public enum PURCHASE_STATE {
        NOT_PURCHASED,
        PURCHASED,
        CANCELED,
        TRIAL_ACTIVE,
        TRIAL_CANCELED,
        PREPAID
    }
}
