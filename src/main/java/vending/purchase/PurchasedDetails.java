/*
 * Wraps one `PurchasedData` record for the per-offer map and renders all of its fields in
 * `toString` for logging. `purchase` must be set before `toString` is called, since every field is
 * read from it.
 */
package vending.purchase;

import com.symerex.client.rest.data.PurchasedData;

public final class PurchasedDetails {
    public PurchasedData purchase;

    @Override
    public final String toString() {
        PurchasedData data = purchase;
        return "PurchasedDetails{created_time=" + data.created_time + ", id=" + data.id + ", type='" + data.type + "', offer_id='" + data.offer_id + "', offer_type='" + data.offer_type + "', remaining_duration=" + data.remaining_duration + ", status='" + data.status + "', has_trial=" + data.has_trial + ", trial_remaining_duration=" + data.trial_remaining_duration + ", trial_start_time=" + data.trial_start_time + ", trial_end_time=" + data.trial_end_time + ", scheduled_start_time=" + data.scheduled_start_time + ", sku_ids=" + data.sku_ids + "}";
    }

    public PurchasedDetails() {
    }
}
