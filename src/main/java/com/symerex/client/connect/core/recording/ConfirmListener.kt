package com.symerex.client.connect.core.recording

import alert.AlertDialogBase

/**
 * The button of the notice that unlimited recording is not available for a series: the notice
 * is acknowledged and the recording action is reported cancelled.
 */
class ConfirmListener(private val presenter: RecordingActionBase, private val callback: RecordingResultCallback?) :
    AlertDialogBase.ButtonListener {
    override fun onButtonClick(which: Int) {
        RecordingActionBase.notifyCancelled(callback)
    }
}
