package app.sidesheet;

import android.view.View;

import androidx.leanback.widget.BaseGridView;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.cache.CallbackAdapter;
import app.details.VerticalRowsFragment;
import app.recording2.SeriesRecordingDetailsRecordedFragment;

/**
 * One Runnable type shared by three uses. actionType decides what target must be cast to and how
 * argument is read.
 */
public final class DeferredAction implements Runnable {
 	public final int actionType;
	public final Object target;
    public final int argument;

    public DeferredAction(Object target, int argument, int actionType) {
        this.actionType = actionType;
		this.target = target;
        this.argument = argument;
    }

	@Override
    public final void run() {
		int argument = this.argument;
		Object target = this.target;
        switch (actionType) {
            // Type 0: target is the SideSheetBehavior whose held view has laid out; it settles to argument.
            case 0:
                ((SideSheetBehavior) target).setState(argument);
                break;
            // Any other type: target must be a SeriesRecordingDetailsRecordedFragment. argument is
            // passed to setSelectedPosition only when the grid exists.
            default:
                VerticalRowsFragment rowsFrag = ((SeriesRecordingDetailsRecordedFragment) target).rowsFragment;
                if (rowsFrag != null) {
                    BaseGridView gv = rowsFrag.gridView;
                    if (gv != null) {
                        gv.setSelectedPosition(argument);
                    }
                }
        }
    }
}
