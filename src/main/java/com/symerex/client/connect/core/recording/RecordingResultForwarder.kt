/*
 * Result callback that rebinds the button's recording status through RecordingButtonBinder only on
 * success. It then always passes status, error and success to the optional callback, so that
 * callback sees the button already updated.
 */
package com.symerex.client.connect.core.recording

import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class RecordingResultForwarder(private val mTranscodeId: Int, private val mButton: Button, private val mContentData: ContentData, private val mCallback: RecordingResultCallback?, private val mController: RecordingButtonBinder) : RecordingResultCallback {

    override fun onResult(status: Int, error: String?, success: Boolean) {
        if (success) {
            mController.bindStatusButton(mButton, mContentData, mTranscodeId, mCallback)
        }

        mCallback?.onResult(status, error, success)
    }

}
