/*
 * When the EULA dialog appears, records the screen name OBE/EULA Overlay both through AppUtils and
 * as a ViewedScreenEvent in the app logger.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import app.guide.AppUtils;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;

public final class EulaShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
        AppUtils.logScreenView("OBE/EULA Overlay");
        AppLogger.getInstance().logEvent(new ViewedScreenEvent("OBE/EULA Overlay"));
    }
}
