/*
 * Runs the given DeferredAction whenever the dialog it listens to is cancelled, for example by the
 * back key or a touch outside it.
 */
package com.symerex.client.connect.core.recording;

import android.content.DialogInterface;

import app.launcher.DeferredAction;

public final class RecordingCancelListener implements DialogInterface.OnCancelListener {

    public final DeferredAction action;

    public RecordingCancelListener(DeferredAction action) {
        this.action = action;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.action.run();
    }
}
