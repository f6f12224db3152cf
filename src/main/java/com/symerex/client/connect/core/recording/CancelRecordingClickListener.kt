/*
 * On click, passes the content item to the recording action handler's performAction with a
 * RecordingResultForwarder. The forwarder rebinds this button on success and relays every result
 * to the optional callback.
 */
package com.symerex.client.connect.core.recording

import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class CancelRecordingClickListener(private val mPosition: Int, private val mButton: Button, private val mContentData: ContentData, private val mCallback: RecordingResultCallback?, private val mController: RecordingButtonBinder) : View.OnClickListener {

    override fun onClick(v: View?) {
        mController.recordingActionHandler.performAction(mContentData, RecordingResultForwarder(mPosition, mButton, mContentData, mCallback, mController))
    }
}
