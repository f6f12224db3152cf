/*
 * Decides whether a vending offer, wrapped in an AvailabilityCheck, stays in the list. An offer
 * whose availability end date has passed by the server clock is dropped unless it is in an active
 * or canceled trial or the user is entitled. Then up to three optional allow-lists (catalog,
 * purchase type and purchase state) must each contain the offer's value when their flag is on.
 * VendingContentDataSource builds it and sets each flag from whether the matching list has items.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.constants.VendingConstants;

import io.reactivex.rxjava3.functions.Predicate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import availability.AvailabilityCheck;
import offers.OfferEntry;

public final class AvailabilityFilter implements Predicate<AvailabilityCheck> {

    public final boolean filterByCatalog;
    public final ArrayList<String> allowedCatalogs;

    public final boolean filterByPurchaseType;
    public final ArrayList<String> allowedPurchaseTypes;

    public final boolean filterByState;
    public final ArrayList<String> allowedStates;

    public AvailabilityFilter(boolean filterByCatalog, ArrayList<String> allowedCatalogs, boolean filterByPurchaseType, ArrayList<String> allowedPurchaseTypes, boolean filterByState, ArrayList<String> allowedStates) {
        this.filterByCatalog = filterByCatalog;
        this.allowedCatalogs = allowedCatalogs;
        this.filterByPurchaseType = filterByPurchaseType;
        this.allowedPurchaseTypes = allowedPurchaseTypes;
        this.filterByState = filterByState;
        this.allowedStates = allowedStates;
    }

    @Override
    public final boolean test(AvailabilityCheck availabilityCheck) {
        OfferEntry entry = availabilityCheck.offer;
        String availabilityEndDate = entry.offer.availability_end_date;
        Date end;
        // A missing, empty or unparsable end date counts as no end date, so the expiry check below
        // never drops such an offer.
        if (StringUtils.isNotEmpty(availabilityEndDate)) {
            try {
                end = entry.dateFormat.parse(availabilityEndDate);
            } catch (ParseException e) {
                end = null;
            }
        } else {
            end = null;
        }
        // The comparison is inclusive: an end time equal to the server's now already counts as
        // expired. For example, end 1000 and now 1000 drops a non-trial, unentitled offer, while
        // end 1001 keeps it.
        if (end != null && end.getTime() <= ServerClock.getInstance().now()) {
            if (!availabilityCheck.getPurchaseState().equals(VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE) && !availabilityCheck.getPurchaseState().equals(VendingConstants.PURCHASE_STATE.TRIAL_CANCELED) && !availabilityCheck.isEntitled()) {
                return false;
            }
        }

        // Filter the catalog
        if (this.filterByCatalog) {
            String thirdpartyCatalogName = entry.offer.thirdparty_catalog_name;
            // Matching uses ArrayList.contains, so it is exact and case-sensitive; a null catalog
            // name passes only if the list itself holds null.
            if (!this.allowedCatalogs.contains(thirdpartyCatalogName)) {
                return false;
            }
        }

        // Filter by purchase types
        if (this.filterByPurchaseType) {
            String purchaseType = entry.offer.purchase_type;
            if (!this.allowedPurchaseTypes.contains(purchaseType)) {
                return false;
            }
        }

        // Filter by purchase state
        if (this.filterByState) {
            // name() gives the enum constant's name, so allowedStates must hold those constant
            // names exactly.
            String purchaseState = availabilityCheck.getPurchaseState().name();
            if (!this.allowedStates.contains(purchaseState)) {
                return false;
            }
        }

        return true;
    }
}
