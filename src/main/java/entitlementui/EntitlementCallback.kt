package entitlementui

import alert.AlertDialogBase
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback

/** Closing the "not entitled" message reports the recording action cancelled. */
class EntitlementCallback(kind: Int, private val presenter: RecordingActionBase, private val callback: RecordingResultCallback?) :
    AlertDialogBase.ButtonListener {
    override fun onButtonClick(which: Int) {
        RecordingActionBase.notifyCancelled(callback)
    }
}
