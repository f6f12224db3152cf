package com.symerex.client.connect.core.location;

import android.content.DialogInterface;

/**
 * Kind 0, the only kind: the location error dialog was dismissed, so the checker's pending
 * request, refresh and dialog are cleared.
 */
public final class LocationDialogHandler implements DialogInterface.OnCancelListener {
    private final LocationChecker checker;

    public LocationDialogHandler(LocationChecker checker, int kind) {
        this.checker = checker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        checker.clearLocationSubscription();
    }
}
