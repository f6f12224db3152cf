/*
 * Alert button listener that runs the wrapped RecordingCallbackRunnable, so the handler step it
 * holds happens only when the positive button is pressed.
 */
package com.symerex.client.connect.core.recording;

import alert.AlertDialogBase;

import android.content.DialogInterface;

public final class RecordingDialogClickListener implements AlertDialogBase.ButtonListener {
    public final RecordingCallbackRunnable runnable;

    public RecordingDialogClickListener(RecordingCallbackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onButtonClick(int which) {
        // Any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            runnable.run();
        }
    }
}
