package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A grid with full-width header rows above its items (the content screens put their loading spinner there). Headers
 * added before setAdapter are shown through a HeaderAdapter that wraps the screen's adapter; each header takes a
 * whole row, the rest of the row's cells are empty.
 */
public class CustomGridView extends GridView {

    /** One header: its view, the full-width row that holds it, and whether it can be selected. */
    public static final class HeaderInfo {
        public View view;
        public ViewGroup container;
        public Object data;
        public boolean selectable;
    }

    /** The headers, in order; BaseContentFragment adds and removes its spinner here. */
    public final ArrayList<HeaderInfo> headerInfos = new ArrayList<>();

    /** The count last passed to setNumColumns; no initializer, as the layout file sets it from the super constructor. */
    private int requestedColumns;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!headerInfos.isEmpty()) {
            HeaderAdapter wrapper = new HeaderAdapter(headerInfos, adapter);
            int columns = getNumColumns() > 0 ? getNumColumns() : requestedColumns;
            if (columns > 1) {
                wrapper.numColumns = columns;
            }
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        requestedColumns = numColumns;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter && numColumns > 0) {
            ((HeaderAdapter) adapter).numColumns = numColumns;
            ((HeaderAdapter) adapter).observable.notifyChanged();
        }
    }

    /** The row of one header: as wide as the grid, whatever the column width. */
    public class HeaderContainer extends FrameLayout {
        public HeaderContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = CustomGridView.this.getMeasuredWidth() - CustomGridView.this.getPaddingLeft() - CustomGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.EXACTLY : MeasureSpec.getMode(widthMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The screen's adapter with the header rows in front: each header fills one row of numColumns cells (its view in
     * the first cell, empty cells after it), then the wrapped adapter's items follow.
     */
    public static class HeaderAdapter implements WrapperListAdapter {
        public final ArrayList<HeaderInfo> headers;
        public final ArrayList<HeaderInfo> footers = new ArrayList<>();
        public final ListAdapter adapter;
        public final DataSetObservable observable = new DataSetObservable();
        public boolean allSelectable;
        public int numColumns = 1;

        public HeaderAdapter(ArrayList<HeaderInfo> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
            this.allSelectable = areAllSelectable(headers);
        }

        /** True when every header or footer of the list can be selected (an empty list counts as all). */
        public static boolean areAllSelectable(ArrayList<HeaderInfo> infos) {
            if (infos != null) {
                for (HeaderInfo info : infos) {
                    if (!info.selectable) {
                        return false;
                    }
                }
            }
            return true;
        }

        private int headerCells() {
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
            }
            return adapter == null ? null : adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position >= cells && adapter != null ? adapter.getItemId(position - cells) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                ViewGroup row = headers.get(position / numColumns).container;
                if (position % numColumns == 0) {
                    return row;
                }
                // the rest of the header's row: empty cells as tall as the header
                View filler = convertView != null ? convertView : new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                filler.setMinimumHeight(row.getHeight());
                return filler;
            }
            return adapter.getView(position - cells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % numColumns == 0 ? IGNORE_ITEM_VIEW_TYPE : getViewTypeCount() - 1;
            }
            return adapter == null ? 0 : adapter.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            // the wrapped adapter's types and one for the header rows' empty cells
            return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
        }

        @Override
        public boolean isEmpty() {
            return (adapter == null || adapter.isEmpty()) && headers.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return allSelectable && (adapter == null || adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % numColumns == 0 && headers.get(position / numColumns).selectable;
            }
            return adapter == null || adapter.isEnabled(position - cells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }
    }
}
