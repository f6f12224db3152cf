package com.symerex.client.connect.core.util;

import alert.AlertDialogBase;
import playback.PlaybackHost;

/**
 * The button listener of an alert shown over the phone player (RecordingsScreenObserver's
 * out-of-home alert is its only user, kind 0): a press of the alert's button reports back to the
 * player as its dismissal does ({@link DismissListener} kind 0), so the player draws its controls
 * again from the session.
 */
public final class ButtonCallback implements AlertDialogBase.ButtonListener {
	public final int type;
	public final Object target;

	public ButtonCallback(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onButtonClick(int which) {
		if (type == 0) {
			((PlaybackHost) target).fragment.onDialogDismissed();
		}
	}
}
