package app.recording.series;

import androidx.leanback.widget.I_2;
import androidx.leanback.widget.M;

import com.symerex.client.connect.core.AppManager;

/**
 * Item views become focusable only when accessibility is enabled, so screen readers can reach
 * them.
 */
public final class FocusAwarePresenter extends M {
    @Override
    public final void b(I_2.a_2 viewHolder, Object item) {
        super.b(viewHolder, item);

        if (AppManager.dependencyProvider.getAccessibilityHelper().isAccessibilityEnabled()) {
            viewHolder.a.setFocusable(true);
        }
    }
}
