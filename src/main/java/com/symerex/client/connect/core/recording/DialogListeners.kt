package com.symerex.client.connect.core.recording

import alert.AlertDialogBase
import android.content.DialogInterface
import io.reactivex.rxjava3.functions.Action

/** The confirming button of a question runs [action]; the other buttons do nothing more. */
class DialogClickListener(private val action: Action) : AlertDialogBase.ButtonListener {
    override fun onButtonClick(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) action.run()
    }
}

/** A cancelled question runs [action] (its "no"). */
class DialogCancelListener(private val action: Action) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        action.run()
    }
}
