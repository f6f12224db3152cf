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
            // Type 0: target is a SideSheetBehavior and argument a state. Nothing happens once o
            // holds no view.
            case 0:
                SideSheetBehavior sideSheet = (SideSheetBehavior) target;
                View topSheet = (View) sideSheet.o.get();
                if (topSheet != null) {
                    sideSheet.v(topSheet, argument, false);
                }
                return;
            case 1:
				androidx.media3.exoplayer.d_2.a_2 a = (androidx.media3.exoplayer.d_2.a_2) target;
                androidx.media3.exoplayer.d_2 b = a.this$0;
            	// Type 1: argument is a focus change code. -3, -2, -1 and 1 are handled, and
            	// anything else is only logged.
            	if (argument != -3 && argument != -2) {
            		if (argument == -1) {
            			b.b(-1);
            			b.a();
            			b.c(1);
            			return;
            		} else if (argument != 1) {
            			CallbackAdapter.warnWithInt(argument, "Unknown focus change type: ", "AudioFocusManager");
            			return;
            		} else {
            			b.c(2);
            			b.b(1);
            			return;
            		}
            	} else if (argument == -2) {
            		b.b(0);
            		b.c(3);
            		return;
            	} else {
            		b.c(4);
            		return;
            	}
            // Any other type: target must be a SeriesRecordingDetailsRecordedFragment. argument is
            // passed to x0 only when the grid exists.
            default:
                VerticalRowsFragment rowsFrag = ((SeriesRecordingDetailsRecordedFragment) target).rowsFragment;
                if (rowsFrag != null) {
                    BaseGridView gv = rowsFrag.gridView;
                    if (gv != null) {
                        gv.x0(argument);
                    }
                }
        }
    }
}
