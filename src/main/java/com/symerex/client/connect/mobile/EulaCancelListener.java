/*
 * Cancel handler for the EULA dialog: if the EULA_ACCEPTED preference is false or absent, it sends
 * the close-app broadcast, so cancelling without accepting exits.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.ClientUtils;

public final class EulaCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (!AppPreferences.getInstance().getSharedPreferences().getBoolean("EULA_ACCEPTED", false)) {
            ClientUtils.sendCloseAppBroadcast();
        }
    }
}
