package com.symerex.client.connect.core.datasources;

import app.alerts.EasAlertSupplier;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * A source whose pages come from another source, the delegate. Each load makes the default
 * source the active one and remembers the key of the selection it loads for (EasAlertSupplier
 * kind 2), so the active source and the last key tell which list and key the shown page has.
 */
public final class DelegatingDataSource extends ContentDataSource<SourceSelection> {
    public final ContentDataSource<Object> defaultSource;
    /** The source that the last page came from. */
    public ContentDataSource<?> activeSource;
    /** The key of the last load (null when it had no selection). */
    public Object lastKey;

    public DelegatingDataSource(Type type, ContentDataSource<Object> defaultSource) {
        super(type, SourceSelection.class);
        this.defaultSource = defaultSource;
        this.activeSource = defaultSource;
    }

    /** The supplier answers the delegate's page (an Observable of ContentData). */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Observable<ContentData> load(SourceSelection selection) {
        return Observable.defer((Supplier) new EasAlertSupplier(2, this, selection));
    }
}
