package dialogs;

import android.content.DialogInterface;

/**
 * Passes a dialog's cancel on to the listener it wraps.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {

    public final DialogInterface.OnCancelListener listener;

    public CancelListener(DialogInterface.OnCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }
}
