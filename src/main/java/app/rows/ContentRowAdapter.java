/*
 * A base adapter whose item count comes from its ArrayObjectAdapter; items must be set before
 * getItemCount is called.
 */
package app.rows;

import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.util.ImpressionTracker;

public abstract class ContentRowAdapter extends ImpressionTracker {
    public androidx.leanback.widget.ArrayObjectAdapter items;
    public RowPresenter presenter;

    public ContentRowAdapter() {
        super();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
