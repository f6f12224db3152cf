/*
 * Turns a gesture on a RecyclerView child into an episode selection. The touched child's index
 * becomes the adapter's selected index and the adapter refreshes. The matching SeasonItem is then
 * handed to the details activity as action 3. a returns false whether or not a gesture was
 * handled.
 */
package com.symerex.client.connect.core.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;
import episodes.AdapterState;
import episodes.TouchHandler;
import app.seasons.SeasonItem;

import java.util.List;

public final class TouchItemListener implements RecyclerView.n_2 {
    public GestureDetector gestureDetector;

    public TouchHandler listener;

    @Override
    public final boolean a(RecyclerView recyclerView, MotionEvent motionEvent) {
        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Touches outside any child, or touches before a listener is set, are ignored.
        // gestureDetector must be set before the first touch that lands on a child.
        if (view != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            int selectedIndex = RecyclerView.Y(view);
            AdapterState adapterState = listener.state.adapterState;
            adapterState.selectedIndex = selectedIndex;
            adapterState.refresh();
            // Hand the tapped item (or null when out of range) to the details activity
            SeriesEpisodeDetailsActivity activity = this.listener.state.activity;
            if (activity != null) {
                SeasonItem item = null;
                List<SeasonItem> s = listener.state.adapterState.items;
                if (selectedIndex < s.size()) {
                    item = s.get(selectedIndex);
                }
                activity.handleAction(3, item);
            }
            return false;
        }
        return false;
    }

    @Override
    public final void onTouchEvent(MotionEvent motionEvent) {
    }
}
