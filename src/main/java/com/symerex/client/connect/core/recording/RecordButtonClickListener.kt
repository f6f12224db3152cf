/*
 * On click, disables the button and asks the recording action handler to execute the action for
 * this content and position. It passes a RecordingResultCallback3 wrapping the optional callback,
 * plus the optional retry listener.
 */
package com.symerex.client.connect.core.recording

import android.view.View
import android.widget.Button
import callbacks.RecordingResultCallback3
import com.symerex.client.connect.core.datasources.ContentData

class RecordButtonClickListener(private val mButton: Button, private val mController: RecordingButtonBinder, private val mContentData: ContentData, private val mPosition: Int, private val mListener: RetryCallback?, private val mCallback: RecordingResultCallback?) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Clickability is turned off before the action starts, so repeat taps are ignored until
        // something sets it back.
        mButton.isClickable = false
        val batch = RecordingResultCallback3(6, mButton, mCallback)
        mController.recordingActionHandler.executeActionType(mContentData, mPosition, batch, mListener)
    }
}
