package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import app.alerts.EasAlertSupplier;
import app.alerts.TaskFunction;
import transformers.ListingRequest;

public final class SingleFilterDataSource extends ContentDataSource<ListingRequest> {

    public boolean loaded;
    public boolean loading;

    /** Whether the content playing now stays in the recents list; a query's own flag replaces it on each load. */
    public boolean includePlaying;

    /** Whether a reload is still unanswered; cleared once a non-empty recents list arrives. */
    public boolean pendingReload;

    /** Fetches on-demand recents even when playback does not report on-demand as available. */
    public boolean vodEnabled;

    /** The most on-demand recents fetched; -1 means no limit. */
    public int vodLimit = -1;

    public SingleFilterDataSource(Type type, Class clazz) {
        super(type, clazz);
    }

    @Override
    public final Observable<ContentData> load(ListingRequest request) {
        // fromCallable defers the supplier to subscription time, so each refresh runs it again. An
        // exception in it ends the stream with an error.
        return Single.fromCallable(new EasAlertSupplier(3, this, request))
            .toObservable()
            .flatMap(new TaskFunction(1, this, request))
            .filter(new androidx.leanback.widget.m_2(11))
            .filter(new com.google.android.gms.internal.pal.a_2(2));
    }

    @Override
    public final boolean isRefreshable() {
        return true;
    }
}
