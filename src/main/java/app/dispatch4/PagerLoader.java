package app.dispatch4;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.Collections;
import java.util.List;

/**
 * Builds a paged row's next load on subscription; kind picks the row. Kind 0 (CatchupPager): the
 * catch-up programs of the pager's channel from its batch's catch-up source (the query of
 * DataSupplier kind 0) in the 12 hours before the window fetched last (the batch fetched the
 * current one), added to the end of the row on the main thread; that time is kept as the fetch
 * time, so the pager walks back until its catch-up week is done (CatchupPager.loadNextPage).
 */
public final class PagerLoader implements Supplier<CompletableSource> {

    public final Object target;
    public final int kind;

    public PagerLoader(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public CompletableSource get() {
        switch (kind) {
            case 0: {
                CatchupPager pager = (CatchupPager) target;
                List<String> ids = Collections.singletonList(pager.channelId);
                long from = (pager.lastFetchTime == 0L ? pager.timeNow : pager.lastFetchTime) - 43200L;
                Observable<ContentData> programs = Observable.defer(new DataSupplier(pager.contentSource, ids, from, 0));
                return programs.toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(list -> {
                            pager.items.addAll(pager.items.size(), list);
                            pager.lastFetchTime = from;
                        })
                        .ignoreElement();
            }
            default:
                throw new IllegalStateException("No PagerLoader of kind " + kind);
        }
    }
}
