/*
 * Sets the shared holder's shown flag before the wrapped listener runs, so that listener already
 * sees the dialog as shown; with a null listener only the flag changes.
 */
package dialogs;

import android.content.DialogInterface;

/**
 * Marks the holder's dialog as shown, then passes the event on.
 */
public final class ShowListener implements DialogInterface.OnShowListener {

    public final DialogHolder holder;
    public final DialogInterface.OnShowListener listener;

    public ShowListener(DialogHolder holder, DialogInterface.OnShowListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        holder.shown = true;
        if (listener != null) {
            listener.onShow(dialog);
        }
    }
}
