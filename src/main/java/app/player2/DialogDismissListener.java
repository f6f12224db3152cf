/*
 * On dismissal, clears BackHandler's static showing flag and then runs BackHandler's static
 * dismissAction if one is set, so the action already sees no dialog showing.
 */
package app.player2;

import android.content.DialogInterface;

import app.task.Action;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        BackHandler.showing = false;
        Action action = BackHandler.dismissAction;
        if (action != null) {
            action.run();
        }
    }
}
