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
 * DataSupplier kind 0), added to the end of the row on the main thread; the fetch time is kept.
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
                Observable<ContentData> programs = Observable.defer(new DataSupplier(pager.contentSource, ids, pager.timeNow, 0));
                return programs.toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(list -> {
                            pager.items.addAll(pager.items.size(), list);
                            pager.lastFetchTime = pager.timeNow;
                        })
                        .ignoreElement();
            }
            default:
                throw new IllegalStateException("No PagerLoader of kind " + kind);
        }
    }
}
