/*
 * Builds the vending offer list from VendingManager's current offers. The offer collection is
 * expanded through SessionMapper, filtered by AvailabilityFilter using the SortCriteria lists,
 * sorted by ContentComparator, then emitted item by item and mapped. vendingManager must be
 * assigned before load, because the constructor does not set it.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.util.CreatedTimeComparator;
import com.symerex.client.connect.core.util.DisplayPositionComparator;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.VendingManager;

import io.reactivex.rxjava3.core.Observable;

import app.alerts.SharedDataMapper;
import mappers.SessionMapper;
import app.content3.ContentMapper;

public final class VendingContentDataSource extends ContentDataSource<SortCriteria> {

    public VendingManager vendingManager;

    public VendingContentDataSource(Type type, Class clazz) {
        super(type, clazz);
    }

    @Override
    public final Observable<ContentData> load(SortCriteria sortCriteria) {
        // Once hasMore is false, every later load is empty; the list is produced in one pass and
        // is not paged.
        if (!hasMore) {
            return Observable.empty();
        }

        // A filter is active only when its list has items, so an empty list means no restriction
        // rather than rejecting everything.
        boolean filterByPurchaseTypes = StringUtils.hasItems(sortCriteria.purchaseTypes);
        boolean filterByStates = StringUtils.hasItems(sortCriteria.states);
        boolean filterByCatalog = StringUtils.hasItems(sortCriteria.catalogs);

        return Observable.just(vendingManager.getOffers().values())
            .flatMap(new SessionMapper(this, 4))
            .filter(new AvailabilityFilter(filterByCatalog, sortCriteria.catalogs, filterByPurchaseTypes, sortCriteria.purchaseTypes, filterByStates, sortCriteria.states))
            .toSortedList(new ContentComparator(sortCriteria, new CreatedTimeComparator(), new DisplayPositionComparator()))
            .toObservable()
            .flatMap(new ContentMapper(9))
            .map(new SharedDataMapper(14));
    }

    @Override
    public final boolean isRefreshable() {
        return false;
    }
}
