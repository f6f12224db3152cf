package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that keeps the focused row in view: when a row (or a view inside it) takes focus, e.g. by
 * D-pad or keyboard navigation, the list scrolls to that row's position.
 */
public class ScrollOnFocusRecyclerView extends RecyclerView {

    public ScrollOnFocusRecyclerView(Context context) {
        super(context);
    }

    public ScrollOnFocusRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollOnFocusRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            smoothScrollToPosition(position);
        }
    }
}
