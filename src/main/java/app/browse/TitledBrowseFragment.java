/*
 * Browse screen fragment on top of the leanback details fragment: it installs a custom title view,
 * shows or hides the title as focus moves between the title and the rows, and pauses image loading
 * while the rows scroll. When its view is destroyed it saves its state into a field, and
 * onViewCreated falls back to that bundle when no saved instance state is passed in, so the
 * title's hidden state survives a view rebuild.
 */
package app.browse;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import app.rows.RowUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.tv.modules.FullViewTitleView;

public class TitledBrowseFragment extends DetailsSupportFragment {

    public Bundle savedState;

    public int horizontalSpacingRes = 2131165307;

    private final ImageScrollListener scrollListener = new ImageScrollListener();

    @Override
    public final void setupPresenter(Presenter rowsAdapter) {
        // Item animations are turned off before the base class sets up the presenter.
        RowUtils.disableItemAnimations(rowsAdapter);
        super.setupPresenter(rowsAdapter);
    }

    public final int getSelectedPosition() {
        RowsSupportFragment grid = getRowsSupportFragment();
        // Returns -1 while there is no rows fragment.
        return grid != null ? grid.getSelectedPosition() : -1;
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FullViewTitleView view = new FullViewTitleView(getContext(), false);
        int padding = getResources().getDimensionPixelSize(2131165311);
        // The left padding uses its own dimension; top, right and bottom share one.
        view.setPadding(getResources().getDimensionPixelSize(2131167078),
                padding, padding, padding);
        return view;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        BrowseFrameLayout frameLayout = (BrowseFrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (frameLayout != null) {
            frameLayout.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
                @Override
                public final void onRequestChildFocus(View direction, View focused) {
                    // The handler acts only when the child asking for focus is not the one already
                    // holding it, so refocusing the same child does nothing.
                    if (direction != frameLayout.getFocusedChild()) {
                        // Focus moving to the title calls H0 on the grid. Moving to row content
                        // calls I0 and showTitle(false). Any other child calls showTitle(true).
                        if (direction.getId() == R.id.decor_title) {
                            RowsSupportFragment grid = getRowsSupportFragment();
                            BaseGridView gridView = grid == null ? null : grid.getVerticalGridView();
                            if (gridView != null) {
                                grid = getRowsSupportFragment();
                                gridView = grid != null ? grid.getVerticalGridView() : null;
                                gridView.animateOut();
                            }
                        } else if (direction.getId() == R.id.row_content) {
                            RowsSupportFragment grid = getRowsSupportFragment();
                            BaseGridView gridView = grid == null ? null : grid.getVerticalGridView();
                            if (gridView != null) {
                                grid = getRowsSupportFragment();
                                gridView = grid != null ? grid.getVerticalGridView() : null;
                                gridView.animateIn();
                            }
                            showTitle(false);
                        } else {
                            showTitle(true);
                        }
                    }
                }

                @Override
                public final boolean onRequestFocusInDescendants(int direction, android.graphics.Rect previouslyFocusedRect) {
                    // Focus entering the frame is left to the default search.
                    return false;
                }
            });
        }

        return frameLayout;
    }

    @Override
    public final void onDestroyView() {
        // A fresh bundle replaces the field each time the view is destroyed, and onViewCreated
        // reads it when the framework passes null, for example when the fragment instance is kept
        // on the back stack.
        onSaveInstanceState(savedState = new Bundle());
        super.onDestroyView();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onStart() {
        super.onStart();
        RowsSupportFragment grid = getRowsSupportFragment();
        if (grid != null) {
            Resources res = getContext().getResources();
            grid.setAlignment(res.getDimensionPixelSize(horizontalSpacingRes));
            VerticalGridView gridView = grid.getVerticalGridView();
            gridView.setHorizontalSpacing(0);
            // Removing before adding keeps a single registration of the listener across repeated
            // onStart calls.
            gridView.removeOnScrollListener(scrollListener);
            gridView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Resuming here keeps the shared pipeline from staying paused if the fragment stops
        // mid-scroll, when no idle scroll state may follow.
        Fresco.getImagePipeline().resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The parameter shadows the field, so the kept bundle is used only when no instance state
        // is given.
        if (savedState == null) {
            savedState = this.savedState;
        }
        // getBoolean returns false for a missing key, so a bundle without "titleShow" also hides
        // the title.
        if (savedState != null && !savedState.getBoolean("titleShow") && getTitleView() != null) {
            getTitleView().setVisibility(View.INVISIBLE);
        }
    }
}
