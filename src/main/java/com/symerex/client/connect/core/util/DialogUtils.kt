package com.symerex.client.connect.core.util

import alert.AlertDialogBase
import alert.SimpleAlert
import android.content.DialogInterface

/** Small alerts that are shown without a screen of their own. */
object DialogUtils {

    /**
     * Shows an alert with [message] (none when null) and two buttons: [positiveTextId] runs
     * [onPositive], [negativeTextId] runs [onNegative]. A non-[cancelable] alert can only be left
     * through its buttons.
     */
    @JvmStatic
    fun showDialog(
        message: String?,
        onPositive: Runnable,
        onNegative: Runnable,
        positiveTextId: Int,
        negativeTextId: Int,
        cancelable: Boolean
    ) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.message = message
        builder.setButtons(positiveTextId, -1, negativeTextId)
        if (!cancelable) {
            builder.makeNonCancelable()
        }
        builder.buttonListener = AlertDialogBase.ButtonListener { which ->
            if (which == DialogInterface.BUTTON_NEGATIVE) onNegative.run() else onPositive.run()
        }
        builder.showAlert()
    }
}
