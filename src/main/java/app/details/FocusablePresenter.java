/*
 * Row header presenter that, after the normal binding, makes the bound view focusable when the
 * feature config enables card focus.
 */
package app.details;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.symerex.client.connect.core.AppManager;

/**
 * Presenter that makes bound items focusable when the app configuration enables it.
 */
public final class FocusablePresenter extends RowHeaderPresenter {

    public FocusablePresenter(int cardThemeResId, boolean applyDimmerToCard) {
        super(cardThemeResId, applyDimmerToCard);
    }

    @Override
    public final void onBindViewHolder(final Presenter.ViewHolder viewHolder, final Object item) {
        super.onBindViewHolder(viewHolder, item);
        // The flag is read on every bind. This presenter only ever turns focus on, never off.
        if (AppManager.dependencyProvider.getFeatureConfig().isCardFocusEnabled()) {
            viewHolder.view.setFocusable(true);
        }
    }
}
