package com.symerex.client.connect.core.recording

import android.content.DialogInterface

/** A recording dialog closed with back or a touch outside: the action is reported cancelled. */
class CancelListener(private val presenter: RecordingActionBase, private val callback: RecordingResultCallback?) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        RecordingActionBase.notifyCancelled(callback)
    }
}
