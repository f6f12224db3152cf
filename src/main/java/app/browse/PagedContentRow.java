/*
 * Holds one paged row's adapter, presenter, request, data source and loaded items, reports its
 * item count, and loads the next page through DeferredContentLoader kind 0.
 */
package app.browse;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.rows.ContentRowPresenter;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.util.ImpressionTracker;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;

public final class PagedContentRow extends ImpressionTracker {
    public ArrayObjectAdapter itemAdapter;

    public ContentRowPresenter presenter;

    public Object request;
    
    public ContentDataSource<?> dataSource;

    public ArrayList items;

    public Presenter rowsAdapter;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final Completable loadNextPage() {
        if (dataSource != null) {
            // defer builds the source at subscription time, so hasMore is checked again on each
            // subscribe.
            return Completable.defer(new DeferredContentLoader(this, 0));
        } else {
            return Completable.complete();
        }
    }

    // True when the position lies within five columns of the end of the loaded items.
    @Override
    public final boolean isNearEnd(Integer integer) {
        int position = integer.intValue();
        // Example: with columnCount 4 and 100 items the threshold is 100 - 20 = 80, so positions
        // 80 to 99 are near the end and 79 is not; negative positions also count as near the end.
        return position < 0 || position >= getItemCount() - (BrowseBaseFragment.columnCount * 5);
    }
}
