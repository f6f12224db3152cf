package app.details;

import androidx.leanback.widget.I_2;
import androidx.leanback.widget.M;

import com.symerex.client.connect.core.AppManager;

/**
 * Presenter that makes bound items focusable when the app configuration enables it.
 */
public final class FocusablePresenter extends M {

    public FocusablePresenter(int cardThemeResId, boolean applyDimmerToCard) {
        super(cardThemeResId, applyDimmerToCard);
    }

    @Override
    public final void b(final I_2.a_2 viewHolder, final Object item) {
        // The superclass binding runs first; the card is made focusable only when the feature
        // config enables card focus.
        super.b(viewHolder, item);
        if (AppManager.dependencyProvider.getFeatureConfig().isCardFocusEnabled()) {
            viewHolder.a.setFocusable(true);
        }
    }
}
