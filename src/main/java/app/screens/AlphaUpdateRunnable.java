package app.screens;

import android.os.Build;
import android.view.View;

import androidx.leanback.widget.RowPresenter;

import app.details.VerticalRowsFragment;

/**
 * Makes the row at position 1 fully opaque when selected and half transparent otherwise. It does
 * nothing if the holder, its row or its view is null.
 */
public final class AlphaUpdateRunnable implements Runnable {
    public final boolean selected;
    public final VerticalRowsFragment presenter;

    public AlphaUpdateRunnable(VerticalRowsFragment presenter, boolean selected) {
        this.presenter = presenter;
        this.selected = selected;
    }

    @Override 
    public final void run() {
        RowPresenter.ViewHolder holder = presenter.findRowViewHolderByPosition(1);
        if (holder != null && holder.getRow() != null) {
            float f = selected ? 1.0f : 0.5f;
            View view = holder.view;
            if (view != null) {
                // Below API 23 the alpha change is wrapped in a temporary layer that is switched
                // off right after.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    view.setAlpha(f);
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                } else {
                    view.setAlpha(f);
                }
            }
        }
    }
}
