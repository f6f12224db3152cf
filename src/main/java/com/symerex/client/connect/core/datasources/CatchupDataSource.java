/*
 * Supplies catch-up content for a CatchupRequest, and reports itself as not cacheable.
 */
package com.symerex.client.connect.core.datasources;

import app.alerts.EasAlertSupplier;
import io.reactivex.rxjava3.core.Observable;

public final class CatchupDataSource extends ContentDataSource<CatchupRequest> {

    public CatchupDataSource(Type type, Class<CatchupRequest> cls) {
        super(type, cls);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Observable<ContentData> load(CatchupRequest request) {
        // defer calls EasAlertSupplier again on every subscription, so nothing runs before
        // subscribe and each subscriber gets its own pipeline for this source and request.
        return Observable.defer((io.reactivex.rxjava3.functions.Supplier) new EasAlertSupplier(1, this, request));
    }

}
