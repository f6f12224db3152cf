package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dismissal of an alert about the activity's own intent. Kind 0 (a deep link that could not be
 * opened): the link is dropped from the intent, so it is not handled again.
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {

    public final Activity activity;
    public final int kind;

    public ActivityDismissListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 0 && activity.getIntent() != null) {
            activity.getIntent().setData(null);
        }
    }
}
