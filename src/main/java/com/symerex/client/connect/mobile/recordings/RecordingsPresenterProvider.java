/*
 * Supplies recording action handlers to a screen: each createActionHandler call builds a new
 * SeriesRecordingActionHandler from the activity and dialog callbacks captured at construction.
 */
package com.symerex.client.connect.mobile.recordings;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks;

public final class RecordingsPresenterProvider extends RecordingButtonBinder {
	public final Object model;
	public final FragmentActivity activity;

	public RecordingsPresenterProvider(RecordingDialogCallbacks model, FragmentActivity activity){
		this.model = model;
		this.activity = activity;
	}

	@Override
	public final RecordingActionHandler createActionHandler(Context context) {
		// The handler gets the stored activity rather than the passed context, with model cast
		// back to RecordingDialogCallbacks.
		return new SeriesRecordingActionHandler(activity, (RecordingDialogCallbacks)model);
	}
}
