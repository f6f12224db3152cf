package dialogs;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on a button inside a custom dialog view: reported to the listener as the dialog's
 * positive button, then the dialog is dismissed.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final DialogHolder holder;
    public final DialogInterface.OnClickListener listener;

    public ButtonClickListener(DialogHolder holder, DialogInterface.OnClickListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(holder.dialog, DialogInterface.BUTTON_POSITIVE);
        }
        if (holder.dialog != null) {
            holder.dialog.dismiss();
        }
    }
}
