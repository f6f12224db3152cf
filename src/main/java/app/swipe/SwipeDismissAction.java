/*
 * Dismisses a view for a SwipeDismissBehavior through the DismissCallback interface. When
 * behavior.t accepts the view, it passes a signed offset of one view width to J_2.l, sets the view
 * fully transparent, and calls the behavior's b listener if one is set. Otherwise it returns false
 * and leaves the view unchanged.
 */
package app.swipe;

import callbacks.DismissCallback;

import android.view.View;

import androidx.core.view.J_2;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.e_2;

public final class SwipeDismissAction implements DismissCallback {

    public final SwipeDismissBehavior swipeBehavior;

    public SwipeDismissAction(SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
    }

    @Override
    public final boolean dismiss(View view) {
        SwipeDismissBehavior behavior = this.swipeBehavior;
        if (!behavior.t(view)) {
            return false;
        }
        boolean isRtl = view.getLayoutDirection() == 1;
        int direction = behavior.e;
        int offset;
        // Slide the view out on the side matching the swipe direction and layout direction.
        if ((direction != 0 || !isRtl) && (direction != 1 || isRtl)) {
            offset = view.getWidth();
        } else {
            offset = -view.getWidth();
        }
        J_2.l(view, offset);
        view.setAlpha(0.0f);
        e_2 listener = behavior.b;
        if (listener != null) {
            listener.a(view);
        }
        return true;
    }
}
