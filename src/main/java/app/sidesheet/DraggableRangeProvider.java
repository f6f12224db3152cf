/*
 * Reports a non-negative integer range computed from three fields of the SideSheetBehavior given
 * at construction.
 */
package app.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DraggableRangeProvider extends RangeProvider {

    public final SideSheetBehavior<? extends View> sheetBehavior;

    public DraggableRangeProvider(SideSheetBehavior<? extends View> sheetBehavior) {
        this.sheetBehavior = sheetBehavior;
    }

    public final int getDraggableRange() {
        SideSheetBehavior<? extends View> sheetBehavior = this.sheetBehavior;
        // Math.max clamps the difference at zero; for example, 300 - 40 - 280 yields 0 instead of
        // -20.
        return Math.max(0, sheetBehavior.m - sheetBehavior.l - sheetBehavior.n);
    }
}
