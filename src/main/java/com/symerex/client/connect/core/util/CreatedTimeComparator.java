/*
 * Orders availability checks by purchase creation time, oldest first, placing checks without
 * purchase details after those that have them.
 */
package com.symerex.client.connect.core.util;

import java.util.Comparator;

import availability.AvailabilityCheck;
import vending.purchase.PurchasedDetails;

public final class CreatedTimeComparator implements Comparator {
	@Override
    public final int compare(Object o, Object o2) {
        AvailabilityCheck check = (AvailabilityCheck) o;
        AvailabilityCheck check2 = (AvailabilityCheck) o2;
        PurchasedDetails left = check.purchaseDetails;
        PurchasedDetails right = check2.purchaseDetails;
        // Two checks without details compare equal. Created times 100 and 200 give -1, so the
        // older one sorts first.
        return left == null && right == null ? 0 : (left == null || (right != null && left.purchase.created_time >= right.purchase.created_time)) ? 1 : -1;
    }
}
