package dialogs;

import android.app.Dialog;

/**
 * Holds a dialog and whether it is on screen: shown is set by ShowListener when the dialog
 * appears and cleared by DialogDismissListener when it goes away.
 */
public final class DialogHolder {

    public Dialog dialog;
    public boolean shown;
}
