/*
 * Holds the latest UpgradeCheck in a lazily created singleton and sends the user to its URL.
 * openUpgradeUrl starts a view intent for that URL, then broadcasts a local close-app intent and
 * finishes the activity. A failure in that closing step is only logged.
 */
package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.rest.data.UpgradeCheck;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class UpgradeManager {
	public static synchronized UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		return instance;
	}

	public final void openUpgradeUrl(Activity activity) {
		// upgradeCheck must be set before this call, since its url is read directly.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeCheck.url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		try {
			Intent closeIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(closeIntent);
			activity.finish();
		} catch (Exception exception) {
			AppLogger.getInstance().error("com.symerex.client.connect.core.util.o", "Failed to close app with exception {}", exception.getMessage());
		}
	}

	public static UpgradeManager instance;
	public UpgradeCheck upgradeCheck;
}
