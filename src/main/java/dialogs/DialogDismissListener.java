package dialogs;

import android.content.DialogInterface;

/**
 * Marks the holder's dialog as no longer shown, then passes the event on.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final DialogHolder holder;
    public final DialogInterface.OnDismissListener listener;

    public DialogDismissListener(DialogHolder holder, DialogInterface.OnDismissListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        holder.shown = false;
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
