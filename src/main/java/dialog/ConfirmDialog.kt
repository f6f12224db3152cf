package dialog

import alert.AlertDialogBase
import alert.SimpleAlert
import android.content.DialogInterface

/** A yes/no question to the user, built with [Builder] and shown as a [SimpleAlert]. */
object ConfirmDialog {

    class Builder {
        var title: String? = null
        var titleRes: Int = -1
        var message: String? = null
        var messageRes: Int = -1
        var cancelable: Boolean = true
        /** Hears every button: DialogInterface.BUTTON_POSITIVE for the confirming one. */
        var positiveListener: AlertDialogBase.ButtonListener? = null
        /** Hears the question being cancelled (back, or a touch outside). */
        var negativeListener: DialogInterface.OnCancelListener? = null
        private var positiveButton: Int = -1
        private var neutralButton: Int = -1
        private var negativeButton: Int = -1

        /** String ids of the buttons; -1 leaves a button out. */
        fun setButtons(positive: Int, neutral: Int, negative: Int) {
            positiveButton = positive
            neutralButton = neutral
            negativeButton = negative
        }

        fun show() {
            val builder = SimpleAlert.SimpleAlertBuilder()
            if (title != null) builder.setTitle(title) else if (titleRes != -1) builder.setTitle(titleRes)
            if (message != null) builder.setMessage(message) else builder.messageId = messageRes
            builder.setButtons(positiveButton, neutralButton, negativeButton)
            if (!cancelable) builder.makeNonCancelable()
            positiveListener?.let { builder.setButtonListener(it) }
            negativeListener?.let { builder.setCancelListener(it) }
            builder.showAlert()
        }
    }
}
