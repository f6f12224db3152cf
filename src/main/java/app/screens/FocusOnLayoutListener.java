/*
 * On each global layout pass, marks the home fragment's layout as ready. Once the grid's second
 * child exists, it focuses that child, clears any card preview and unregisters the fragment's
 * stored focus listener.
 */
package app.screens;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.leanback.widget.VerticalGridView;

public final class FocusOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ViewTreeObserver observer;
    public final VerticalGridView grid;
    public final HomeFragment home;

    public FocusOnLayoutListener(HomeFragment home, VerticalGridView grid, ViewTreeObserver observer) {
        this.home = home;
        this.grid = grid;
        this.observer = observer;
    }

    @Override
    public final void onGlobalLayout() {
        HomeFragment home = this.home;
        home.setLayoutReady(true);
        View view = grid.getChildAt(1);
        // Until child 1 exists, the listener stays registered and retries on the next layout pass.
        if (view != null) {
            view.requestFocus();
            home.rowsPresenter.clearPreview();
            ViewTreeObserver viewTreeObserver = observer;
            if (viewTreeObserver.isAlive()) {
                // Removes the listener held in `home.focusListener` and nulls that field, but only
                // while the observer is still alive.
                viewTreeObserver.removeOnGlobalLayoutListener(home.focusListener);
                home.focusListener = null;
            }
        }
    }

}
