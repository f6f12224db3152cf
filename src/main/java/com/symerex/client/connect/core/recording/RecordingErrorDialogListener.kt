/*
 * Routes the buttons of the limit alert: negative runs the handler's onDismissAction and positive
 * calls its retryCallback, each only when it is set.
 */
package com.symerex.client.connect.core.recording

import alert.AlertDialogBase
import android.content.DialogInterface

class RecordingErrorDialogListener(val handler: RecordingErrorHandler2) : AlertDialogBase.ButtonListener {
    override fun onButtonClick(which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> if (handler.onDismissAction != null) {
                handler.onDismissAction.run()
            }

            DialogInterface.BUTTON_POSITIVE -> if (handler.retryCallback != null) {
                handler.retryCallback.onRetry()
            }
        }
    }
}
