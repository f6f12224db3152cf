package com.symerex.client.connect.core.util

import alert.AlertDialogBase
import android.content.DialogInterface
import io.reactivex.rxjava3.functions.Action

/**
 * The buttons of a recording error dialog (RecordingErrorHandler2): the confirming button runs the
 * retry [action] when the failed action can be tried again; the others only close the dialog.
 */
class CallbackAdapter(private val action: Action?, private val kind: Int) : AlertDialogBase.ButtonListener,
    com.symerex.client.connect.core.parental.CustomPinEditTextView.OnPinEnteredListener {

    /** The screen a PIN-entry adapter serves (kind 9: the TV confirm-PIN screen); null for dialog buttons. */
    private var target: Any? = null

    constructor(target: Any, kind: Int) : this(null, kind) {
        this.target = target
    }

    /** A PIN typed on the screen: kind 9 is the confirm-PIN screen's second entry. */
    override fun onPinEntered(pin: String?) {
        when (kind) {
            9 -> (target as com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment).onPinConfirmed(pin)
            else -> throw IllegalStateException("No PIN entry of kind $kind")
        }
    }
    override fun onButtonClick(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            action?.run()
        }
    }
}
