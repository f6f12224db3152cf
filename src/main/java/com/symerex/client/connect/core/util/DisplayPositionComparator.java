/*
 * Sorts availability checks by their content's display_position in ascending order, comparing with
 * branches so large positions cannot overflow as a subtraction could.
 */
package com.symerex.client.connect.core.util;

import java.util.Comparator;

import availability.AvailabilityCheck;

public final class DisplayPositionComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        long k = ((AvailabilityCheck) left).item.content.display_position;
        long k2 = ((AvailabilityCheck) right).item.content.display_position;
        return k < k2 ? -1 : k == k2 ? 0 : 1;
    }
}
