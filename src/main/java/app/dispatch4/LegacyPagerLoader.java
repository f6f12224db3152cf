package app.dispatch4;

import io.reactivex.rxjava3.functions.Action;

/**
 * A paged row's load on devices below Android O; kind picks the row. Kind 0 (CatchupPager, when
 * its last fetch is over a week old): the stale programs are dropped (on the main thread) and the
 * row counts as never fetched, so its next load fetches afresh.
 */
public final class LegacyPagerLoader implements Action {

    public final Object target;
    public final int kind;

    public LegacyPagerLoader(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CatchupPager pager = (CatchupPager) target;
                pager.items.clear();
                pager.lastFetchTime = 0L;
                return;
            }
            default:
                throw new IllegalStateException("No LegacyPagerLoader of kind " + kind);
        }
    }
}
