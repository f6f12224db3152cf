/*
 * Turns window insets into padding on a navigation rail, added on top of the padding passed in.
 * The top and bottom grow by the inset value when the rail opts in for that side. The start side
 * grows by one of two inset values chosen by layout direction. The insets are returned unchanged.
 */
package app.navigation;

import app.tasks2.InsetsUtils;

import android.view.View;

import androidx.core.view.J_2;
import androidx.core.view.S_2;
import androidx.core.view.W_2;

import com.google.android.material.navigationrail.NavigationRailView;

import java.util.WeakHashMap;

public final class NavigationRailInsetsListener implements InsetsUtils.InsetsCallback {
    public final NavigationRailView railView;

    public NavigationRailInsetsListener(NavigationRailView railView) {
        this.railView = railView;
    }

    @Override
    public final W_2 onApplyWindowInsets(View view, W_2 insets, InsetsUtils.Padding initialPadding) {
        boolean booleanValue;
        // A non-null railView.q decides whether the top gets the inset. When q is null, the rail's
        // fitsSystemWindows decides.
        Boolean bool = this.railView.q;
        if (bool != null) {
            booleanValue = bool.booleanValue();
        } else {
            WeakHashMap<View, S_2> weakHashMap = J_2.a;
            booleanValue = this.railView.getFitsSystemWindows();
        }
        W_2.k_2 impl = insets.a;
        // 7 selects the system bar insets.
        if (booleanValue) {
            initialPadding.top += impl.f(7).b;
        }
        boolean booleanValue2;
        // The bottom follows the same rule, using railView.r.
        Boolean bool2 = this.railView.r;
        if (bool2 != null) {
            booleanValue2 = bool2.booleanValue();
        } else {
            WeakHashMap<View, S_2> weakHashMap1 = J_2.a;
            booleanValue2 = this.railView.getFitsSystemWindows();
        }
        if (booleanValue2) {
            initialPadding.bottom += impl.f(7).d;
        }
        WeakHashMap<View, S_2> weakHashMap2 = J_2.a;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, where insets.c() replaces insets.b()
        // for the start side. For example, a start padding of 8 with b() of 24 gives 32 in
        // left-to-right layout.
        boolean z = view.getLayoutDirection() == 1;
        int b = insets.b();
        int c = insets.c();
        int i = initialPadding.start;
        if (z) {
            b = c;
        }
        initialPadding.start = b + i;
        // Relative padding keeps start and end tied to the layout direction, and the end side
        // keeps its initial value.
        view.setPaddingRelative(initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom);
        return insets;
    }
}
