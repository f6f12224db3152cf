package com.symerex.client.connect.core.recording;

import alert.AlertDialogBase;

public final class RecordingDialogClickListener implements AlertDialogBase.ButtonListener {
    public final RecordingCallbackRunnable runnable;

    public RecordingDialogClickListener(RecordingCallbackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onButtonClick(int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button does nothing.
        if (which == -1) {
            runnable.run();
        }
    }
}
