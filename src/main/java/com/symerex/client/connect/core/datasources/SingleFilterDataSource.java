package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import app.alerts.EasAlertSupplier;
import app.alerts.TaskFunction;
import app.content3.RecentsQuery;

public final class SingleFilterDataSource extends ContentDataSource<RecentsQuery> {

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

    /** Keeps recents that cannot play out of home (RecentsMapper); off drops them while the user is out of home. */
    public boolean requireActive;

    /** Set by the data source factory for the recents lists (off for both); nothing reads it yet. */
    public boolean requireVisible;

    public SingleFilterDataSource(Type type, Class clazz) {
        super(type, clazz);
    }

    @Override
    public final Observable<ContentData> load(RecentsQuery request) {
        // defer runs the supplier at subscription time, so each refresh runs it again. An
        // exception in it ends the stream with an error.
        return Single.defer((io.reactivex.rxjava3.functions.Supplier) new EasAlertSupplier(3, this, request))
            .toObservable()
            .flatMap(new TaskFunction(1, this, request))
            .filter(new ContentKindFilter(0))
            .filter(new ContentKindFilter(1));
    }

    @Override
    public final boolean isRefreshable() {
        return true;
    }
}
