package com.symerex.client.connect.mobile.recordings

import android.app.Activity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.core.recording.RecordingResultCallback
import app.details2.PlaybackActivity

class SeriesRecordingActionHandler internal constructor(
    private val hostActivity: Activity,
    recordingUIDelegate: RecordingDialogCallbacks
) : RecordingActionHandler() {

    init {
        // The presenter is set up in init so it exists before any action, with dialogs routed to
        // the given delegate.
        presenter = MobileRecordingActionPresenter(hostActivity).apply {
            delegate = recordingUIDelegate
        }
    }

    override fun recordViaPresenter(data: ContentData, callback: RecordingResultCallback) {
        super.recordViaPresenter(data, callback)

        // In action mode 4, a host PlaybackActivity is backed out of after the presenter has
        // recorded.
        if (actionMode == 4) {
            if (hostActivity is PlaybackActivity) {
                hostActivity.onBackPressed()
            }
        }
    }
}
