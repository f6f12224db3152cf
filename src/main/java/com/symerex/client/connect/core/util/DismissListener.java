/*
 * Forwards a dialog's dismissal to one of three targets chosen by type: 0 tells a PlaybackHost's
 * fragment and 1 a MobilePlaybackFragment. Any other value reports result 0, an empty message and
 * false to a RecordingResultCallback.
 */
package com.symerex.client.connect.core.util;

import android.content.DialogInterface;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import playback.PlaybackHost;

public final class DismissListener implements DialogInterface.OnDismissListener {
	public final int type;
	public final Object target;

	/**
	 * target must be of the class its type expects, or onDismiss fails with ClassCastException.
	 */
	public DismissListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		switch (type) {
		case 0:
			((PlaybackHost) target).fragment.onDialogDismissed(); break;
		case 1:
			((MobilePlaybackFragment) target).onDialogDismissed(); break;
		default:
			((RecordingResultCallback) target).onResult(0, "", false); break;
		}
	}
}
