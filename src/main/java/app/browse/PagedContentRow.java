package app.browse;

import androidx.leanback.widget.I_2;

import app.rows.ContentRowPresenter;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.util.ImpressionTracker;

import java.util.ArrayList;

public final class PagedContentRow extends ImpressionTracker {
    public androidx.leanback.widget.b_2 itemAdapter;

    public ContentRowPresenter presenter;

    public Object request;
    
    public ContentDataSource<?> dataSource;

    public ArrayList items;

    public I_2 rowsAdapter;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Loading is deferred until subscription. Without a data source the result is already
     * complete.
     */
    @Override
    public final A9.a_2 loadNextPage() {
        if (dataSource != null) {
            return new io.reactivex.rxjava3.internal.operators.completable.a_2(new DeferredContentLoader(this, 0));
        } else {
            return io.reactivex.rxjava3.internal.operators.completable.b_2.b;
        }
    }

    // True when the position lies within five columns of the end of the loaded items.
    @Override
    public final boolean isNearEnd(Integer integer) {
        int position = integer.intValue();
        // Negative positions also count as near the end. Example: 4 columns and 100 items give
        // near end from position 80. With fewer than 20 items, every position qualifies.
        return position < 0 || position >= getItemCount() - (BrowseBaseFragment.columnCount * 5);
    }
}
