/*
 * Result callback built by ToggleRecordingClickListener. It re-enables the button and, after a
 * success when repeat recording is allowed, rebinds the button with defaults. It then forwards the
 * result to the optional callback.
 */
package com.symerex.client.connect.core.recording

import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class RecordingResultCallback2(private val mButton: Button, private val mAllowRepeatRecording: Boolean, private val mController: RecordingButtonBinder, private val mContentData: ContentData, private val mTranscodeId: Int, private val mCallback: RecordingResultCallback?) : RecordingResultCallback {

    override fun onResult(status: Int, error: String?, success: Boolean) {
        // This runs on success and failure alike, undoing the disable done at click time.
        mButton.isClickable = true

        if (success && mAllowRepeatRecording) {
            // The flag is read when the result arrives, so it reflects the handler's setting at
            // that moment.
            val ignoreDelete = mController.recordingActionHandler.ignoreDeleteOnHold
            mController.bindWithDefaults(mButton, mContentData, mTranscodeId, mCallback, true, -1, true, ignoreDelete)
        }

        mCallback?.onResult(status, error, success)
    }

}
