/*
 * Orders AvailabilityCheck items for the vending list by handing each comparison to one of two
 * comparators, chosen by the SortCriteria's sortOrder.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.util.CreatedTimeComparator;
import com.symerex.client.connect.core.util.DisplayPositionComparator;

import java.util.Comparator;

import availability.AvailabilityCheck;

public final class ContentComparator implements Comparator<AvailabilityCheck> {

    public final SortCriteria criteria;
    public final CreatedTimeComparator textComparator;
    public final DisplayPositionComparator dateComparator;

    public ContentComparator(SortCriteria criteria, CreatedTimeComparator textComparator, DisplayPositionComparator dateComparator) {
        this.criteria = criteria;
        this.textComparator = textComparator;
        this.dateComparator = dateComparator;
    }

    @Override
    public final int compare(AvailabilityCheck o1, AvailabilityCheck o2) {
        // A sortOrder of 1 selects textComparator, which is a CreatedTimeComparator; any other
        // value selects dateComparator, which is a DisplayPositionComparator. The field is final,
        // so one sort never mixes the two.
        if(this.criteria.sortOrder == 1) {
            return this.textComparator.compare(o1, o2);
        } else {
            return this.dateComparator.compare(o1, o2);
        }
    }
}
