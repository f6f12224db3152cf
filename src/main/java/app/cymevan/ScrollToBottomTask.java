/*
 * Scrolls a vertical grid so that a row's bottom edge lands offset pixels below the grid's top;
 * for example, a bottom at 900 with an offset of 300 scrolls down by 600.
 */
package app.cymevan;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToBottomTask implements Runnable {
    public final VerticalGridView grid;
    public final RecyclerView.ViewHolder holder;
    public final int offset;

    public ScrollToBottomTask(VerticalGridView verticalGridView, RecyclerView.ViewHolder gridHolder, int scrollOffset) {
        this.grid = verticalGridView;
        this.holder = gridHolder;
        this.offset = scrollOffset;
    }

    @Override
    public final void run() {
        View rowView = holder.itemView;
        // A bottom above offset gives a negative distance, which scrolls back up.
        int scrollToY = rowView.getBottom() - this.offset;
        grid.smoothScrollBy(0, scrollToY, null);
    }
}
