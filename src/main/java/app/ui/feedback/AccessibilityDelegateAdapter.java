/*
 * Accessibility delegate shared by two kinds of owner, chosen by type. Type 0 expects a
 * BaseTransientBottomBar owner; any other type expects a MaterialCalendar owner, and a mismatched
 * owner throws ClassCastException when cast. For the bar, the node is marked dismissable and the
 * dismiss action is handled by calling the bar's a(). For the calendar, one of two string
 * resources is chosen, depending on whether the calendar's w reports visibility 0.
 */
package app.ui.feedback;

import R.g_2;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class AccessibilityDelegateAdapter extends androidx.core.view.a_2 {
    public final int type;
    public final Object owner;

    public AccessibilityDelegateAdapter(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override // androidx.core.view.a_2
    public final void d(g_2 info, View view) {
        switch (this.type) {
            case 0:
                this.a.onInitializeAccessibilityNodeInfo(view, info.a);
                // 1048576 is the dismiss action
                info.a(1048576);
                info.a.setDismissable(true);
                return;
            default:
                this.a.onInitializeAccessibilityNodeInfo(view, info.a);
                MaterialCalendar materialCalendar = (MaterialCalendar) this.owner;
                // Visibility 0 is View.VISIBLE, so the first string is used only while w is
                // visible.
                info.p(materialCalendar.w.getVisibility() == 0 ? materialCalendar.getString(2132018176) : materialCalendar.getString(2132018174));
                return;
        }
    }

    @Override // androidx.core.view.a_2
    public boolean g(View view, int action, Bundle bundle) {
        switch (this.type) {
            case 0:
                // Returning true reports the dismiss as handled. Any other action, and every
                // action for the calendar type, goes to the base handling.
                if (action == 1048576) {
                    ((BaseTransientBottomBar) this.owner).a();
                    return true;
                }
                return super.g(view, action, bundle);
            default:
                return super.g(view, action, bundle);
        }
    }
}
