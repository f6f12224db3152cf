package dialogs

import alert.AlertDialogBase
import alert.SimpleAlert
import android.app.Activity
import android.content.DialogInterface
import dialog.ConfirmDialog

/**
 * The app's question and error dialogs, shown as [SimpleAlert]s: [Builder] asks something and runs
 * [Builder.onPositiveClick] on the confirming button; [DialogBuilder] reports an error with an
 * error code and a retry button.
 */
object AppDialog {

    class Builder {
        var title: String? = null
        var message: String? = null
        var messageRes: Int = -1
        var cancelable: Boolean = true
        /** Runs when the confirming button is pressed. */
        var onPositiveClick: (() -> Unit)? = null
        private var positiveButton: Int = -1
        private var neutralButton: Int = -1
        private var negativeButton: Int = -1

        /** String ids of the buttons; -1 leaves a button out. */
        fun setButtons(positive: Int, neutral: Int, negative: Int) {
            positiveButton = positive
            neutralButton = neutral
            negativeButton = negative
        }

        /** Shown as the app's yes/no question ([ConfirmDialog]), its positive button running [onPositiveClick]. */
        fun show() {
            val confirm = ConfirmDialog.Builder()
            confirm.title = title
            confirm.message = message
            confirm.messageRes = messageRes
            confirm.cancelable = cancelable
            confirm.setButtons(positiveButton, neutralButton, negativeButton)
            confirm.positiveListener = AlertDialogBase.ButtonListener { which ->
                if (which == DialogInterface.BUTTON_POSITIVE) onPositiveClick?.invoke()
            }
            confirm.show()
        }
    }

    class DialogBuilder {
        @JvmField
        var title: String? = null
        @JvmField
        var message: String? = null
        /** The error code shown under the message (e.g. "LOC-003"). */
        @JvmField
        var errorCode: String? = null
        /** Whether back or a touch outside closes the dialog ([onCancel] hears it). */
        @JvmField
        var dismissable: Boolean = false
        @JvmField
        var onCancel: DialogInterface.OnCancelListener? = null
        /** Hears the buttons; the positive one is the retry. */
        @JvmField
        var onRetry: AlertDialogBase.ButtonListener? = null
        private var positiveButton: Int = -1
        private var neutralButton: Int = -1
        private var negativeButton: Int = -1

        fun setButton(positive: Int, neutral: Int, negative: Int) {
            positiveButton = positive
            neutralButton = neutral
            negativeButton = negative
        }

        /** An error dialog closes with back unless told otherwise. */
        fun applyDefaults() {
            dismissable = true
        }

        fun show(activity: Activity?) {
            val builder = SimpleAlert.SimpleAlertBuilder()
            title?.let { builder.setTitle(it) }
            message?.let { builder.setMessage(it) }
            builder.setCode(errorCode)
            builder.setButtons(positiveButton, neutralButton, negativeButton)
            if (!dismissable) builder.makeNonCancelable()
            onCancel?.let { builder.setCancelListener(it) }
            onRetry?.let { builder.setButtonListener(it) }
            if (activity != null) builder.showAlertIn(activity) else builder.showAlert()
        }
    }
}
