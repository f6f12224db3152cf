package com.symerex.client.connect.core.util

import alert.AlertDialogBase
import android.content.DialogInterface
import io.reactivex.rxjava3.functions.Action

/**
 * The buttons of a recording error dialog (RecordingErrorHandler2): the confirming button runs the
 * retry [action] when the failed action can be tried again; the others only close the dialog.
 */
class CallbackAdapter(private val action: Action?, private val kind: Int) : AlertDialogBase.ButtonListener {
    override fun onButtonClick(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            action?.run()
        }
    }
}
