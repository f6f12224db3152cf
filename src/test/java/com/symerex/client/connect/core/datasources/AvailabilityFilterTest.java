/*
 * Checks AvailabilityFilter.test on OfferStatus values built from an offer's end date, its catalog
 * name and an optional purchase. With every filter off, an offer whose end date has passed is
 * expected to stay only while its purchase is active or in a trial. An offer with no end date
 * always stays. With the catalog filter or the purchase-state filter on, only an offer whose
 * catalog or purchase state is in the given list passes.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.offers.OfferSummary;

import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.OfferStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import vending.purchase.PurchasedDetails;

/** The vending list's offer filter (VendingContentDataSource) over the project's OfferStatus. */
public class AvailabilityFilterTest {

    /**
     * A null status means no purchase at all; inTrial sets has_trial together with a remaining
     * trial duration (3600 or 0), so the two trial fields always agree. The date format matches
     * the end dates the tests pass, such as 2000-01-01.
     */
    private static OfferStatus offer(String endDate, String catalog, String status, boolean inTrial) {
        OfferData data = new OfferData();
        data.offer_id = "o1";
        data.availability_end_date = endDate;
        data.thirdparty_catalog_name = catalog;
        OfferSummary summary = new OfferSummary();
        summary.offer = data;
        summary.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        PurchasedDetails details = null;
        if (status != null) {
            details = new PurchasedDetails();
            details.purchase = new PurchasedData();
            details.purchase.status = status;
            details.purchase.has_trial = inTrial;
            details.purchase.trial_remaining_duration = inTrial ? 3600L : 0L;
        }
        return new OfferStatus(summary, details);
    }

    /**
     * A non-null list switches its own filter on; the middle flag and list are always false and
     * null here.
     */
    private static AvailabilityFilter filter(ArrayList<String> catalogs, ArrayList<String> states) {
        return new AvailabilityFilter(catalogs != null, catalogs, false, null, states != null, states);
    }

    @Test
    public void expiredOfferStaysOnlyDuringATrialOrWhenEntitled() {
        AvailabilityFilter all = filter(null, null);
        // An offer past its end date with no purchase is dropped.
        assertFalse(all.test(offer("2000-01-01", "c", null, false)));
        assertFalse(all.test(offer("2000-01-01", "c", "expired", false)));
        // A canceled purchase still keeps an expired offer while its trial runs.
        assertTrue(all.test(offer("2000-01-01", "c", "canceled", true)));
        assertTrue(all.test(offer("2000-01-01", "c", "active", false)));
        // An offer without an end date never counts as expired.
        assertTrue(all.test(offer(null, "c", null, false)));
    }

    @Test
    public void enabledFiltersKeepOnlyListedCatalogsAndPurchaseStates() {
        AvailabilityFilter byCatalog = filter(new ArrayList<>(Arrays.asList("store")), null);
        assertTrue(byCatalog.test(offer(null, "store", null, false)));
        assertFalse(byCatalog.test(offer(null, "other", null, false)));

        // TRIAL_ACTIVE matches an active purchase only while it is in a trial; the same active
        // purchase with no trial fails.
        AvailabilityFilter byState = filter(null, new ArrayList<>(Arrays.asList("TRIAL_ACTIVE")));
        assertTrue(byState.test(offer(null, "c", "active", true)));
        assertFalse(byState.test(offer(null, "c", "active", false)));
    }
}
