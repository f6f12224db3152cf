package app.dialogs;

import alert.AlertDialogBase;
import alert.MobiAlertDialog;

import app.player2.BackHandler;

/**
 * What an alert's result (shown) listener does; kind picks it. Kind 20 (PlaybackConsumer's
 * start-over question, its only creator): the prompt now shows over the player, so the player is
 * held back until DialogDismissListener clears it and runs the pending action.
 */
public final class AlertCallbacks implements AlertDialogBase.ResultListener {

    public final int kind;

    public AlertCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(MobiAlertDialog dialog) {
        switch (kind) {
            case 20:
                BackHandler.showing = true;
                return;
            default:
                throw new IllegalStateException("No AlertCallbacks of kind " + kind);
        }
    }
}
