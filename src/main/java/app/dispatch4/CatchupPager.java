package app.dispatch4;

import android.content.Context;
import android.os.Build;

import androidx.leanback.widget.ArrayObjectAdapter;

import details.ProgramRowPresenter;

import io.reactivex.rxjava3.core.Completable;

import app.rows.ContentRowAdapter;

/**
 * Provides loading of catchup program rows.
 */
public final class CatchupPager extends ContentRowAdapter {
    /**
     * Zero means the row has never been fetched, so loadNextPage takes the PagerLoader path.
     */
    public long lastFetchTime;
    public final String channelId;
    public final CredentialManager contentSource;
    public final long timeNow;

    public final EpgGuideFragment.SelectionState config;

    public CatchupPager(Context context, String channelId, ArrayObjectAdapter contents,
                 CredentialManager contentSource, long timeNow,
                 EpgGuideFragment.SelectionState config) {
        super();
        items = contents;
        presenter = new ProgramRowPresenter();
        this.channelId = channelId;
        this.contentSource = contentSource;
        this.timeNow = timeNow;
        this.config = config;
    }

    @Override
    public final Completable loadNextPage() {
        long lastFetchTime = this.lastFetchTime;
        // Last fetch is more than a week (in seconds) old
        if (lastFetchTime != 0L && lastFetchTime < timeNow - 604800L) {
            // 604800 is 7 * 24 * 3600. The legacy loader is used for a week-old row only below API
            // 26 (O).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                LegacyPagerLoader legacyLoader = new LegacyPagerLoader(this, 0);
                return Completable.fromAction(legacyLoader)
                        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            }
            return Completable.complete();
        }
        // Reached when nothing was ever fetched or the last fetch is under a week old.
        PagerLoader loader = new PagerLoader(this, 0);
        return Completable.defer(loader);
    }

    @Override
    public final boolean isNearEnd(Integer position) {
        // The last 12 positions count as near the end. With 40 items, 28 to 39 do. With 12
        // items or fewer, every position does.
        return position < 0 || position >= getItemCount() - 12;
    }

    /**
     * The user picked an item of this row: a row position still waiting to be restored is dropped
     * (DispatchAdapter kind 0, the guide's focus listener).
     */
    public final void clearSelection() {
        config.fragment.pendingRowPosition = -1;
    }

    /** The item at position is selected: the next page loads when it is near the row's end. */
    public final void onItemSelected(int position) {
        load(position);
    }
}
