package com.symerex.client.connect.core.datasources;

import app.alerts.EasAlertSupplier;
import app.dispatch2.Observable2;

public final class CatchupDataSource extends ContentDataSource<CatchupRequest> {

    public CatchupDataSource(Type type, Class<CatchupRequest> cls) {
        super(type, cls);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Observable2<ContentData> load(CatchupRequest request) {
        // Deferred, so no work starts until subscription, and each subscriber triggers its own
        // run.
        return Observable2.defer(new EasAlertSupplier(1, this, request));
    }

}
