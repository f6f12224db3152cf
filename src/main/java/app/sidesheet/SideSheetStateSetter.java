/*
 * ViewCommand that moves a Material side sheet to the fixed target state when performed. It
 * rejects states 1 and 2 outright. Otherwise it either calls the behavior directly or uses a
 * type-0 DeferredAction, which calls setState. That action runs at once or is posted after a
 * pending layout.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import app.accessibility.ViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SideSheetStateSetter implements ViewCommand {

    public final SideSheetBehavior sheetBehavior;

    public final int targetState;

    public SideSheetStateSetter(SideSheetBehavior sheetBehavior, int targetState) {
        this.sheetBehavior = sheetBehavior;
        this.targetState = targetState;
    }

    @Override
    public final boolean perform(View view) {
        SideSheetBehavior behavior = this.sheetBehavior;
        int i = this.targetState;
        // States 1 and 2 throw IllegalArgumentException whatever view is passed in.
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException("STATE_" + (i == 1 ? "DRAGGING" : "SETTLING") + " should not be set externally.");
        }
        Reference reference = behavior.o;
        // With no reference, or one that has been cleared, t is called on the behavior with the
        // state straight away.
        if (reference == null || reference.get() == null) {
            behavior.t(i);
        } else {
            View view2 = (View) behavior.o.get();
            DeferredAction action = new DeferredAction(behavior, i, 0);
            ViewParent parent = view2.getParent();
            // While a layout pass is pending, apply the state after it on the view's queue.
            if (parent != null && parent.isLayoutRequested()) {
                // The action is posted only when the view is attached; a detached view, or a
                // parent with no pending layout, gets it run synchronously.
                if (view2.isAttachedToWindow()) {
                    view2.post(action);
                    return true;
                }
            }
            action.run();
        }
        // perform returns true on every path that does not throw.
        return true;
    }
}
