package com.symerex.client.connect.core.recording

import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

/**
 * A tap on a recording status button runs the action the content's recording state calls for
 * (RecordingActionHandler.performAction); the button takes no taps until the result comes.
 */
class RecordingStatusClickListener(
    private val viewType: Int,
    private val button: Button,
    private val contentData: ContentData,
    private val callback: RecordingResultCallback?,
    private val binder: RecordingButtonBinder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        button.isClickable = false
        binder.recordingActionHandler.performAction(contentData, callbacks.RecordingResultCallback3(viewType, button, callback))
    }
}
