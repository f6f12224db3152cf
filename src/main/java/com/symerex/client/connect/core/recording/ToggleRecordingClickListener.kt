/*
 * On click, disables the button and starts the recording action with a RecordingResultCallback2
 * that re-enables it later. Series buttons go through performAction on the content, and other
 * buttons go through handleAction with the list position.
 */
package com.symerex.client.connect.core.recording

import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class ToggleRecordingClickListener(private val mButton: Button, private val mIsSeriesButton: Boolean, private val mController: RecordingButtonBinder, private val mContentData: ContentData, private val mPosition: Int, private val mAllowRepeatRecording: Boolean, private val mTranscodeId: Int, private val mCallback: RecordingResultCallback?) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The button is disabled before dispatch so a second tap cannot start a parallel action
        // before the result comes back.
        mButton.isClickable = false
        val callback = RecordingResultCallback2(mButton, mAllowRepeatRecording, mController, mContentData, mTranscodeId, mCallback)

        if (mIsSeriesButton) {
            mController.recordingActionHandler.performAction(mContentData, callback)
        } else {
            mController.recordingActionHandler.handleAction(mPosition, mContentData, callback)
        }
    }
}
