package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the splash images when the branding is updated ("action-branding-updated"), while the
 * splash fragment has its view.
 */
public final class ImpressionTracker extends BroadcastReceiver {

    public final SplashFragment fragment;

    public ImpressionTracker(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getView() != null) {
            fragment.loadSplashImages();
        }
    }
}
