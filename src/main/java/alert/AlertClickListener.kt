/*
 * Turns a dialog button press into a call on the alert's button listener. A showing alert is
 * dismissed first, and the shared AlertState is cleared. Then the listener gets the dialog, if it
 * can hold one, and a normalized button index.
 */
package alert

import android.content.DialogInterface

class AlertClickListener(val alert: AlertDialogBase, val owner: AlertDialogManager, val listener: AlertDialogBase.ButtonListener?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, buttonIndex: Int) {
        // Only alerts with showing set close on click; otherwise the dialog stays open and
        // AlertState is left as it was.
        if (alert.showing) {
            dialog.dismiss()
            AlertState.dialogShowing = false
            AlertState.currentDialog = null
        }

        if (this.listener != null) {
            // A DialogHolder listener receives the live dialog before onButtonClick runs, so the
            // dialog is already set when the callback executes.
            if (this.listener is AlertDialogBase.DialogHolder) {
                (this.listener as AlertDialogBase.DialogHolder).dialog = dialog
            }
            val normalizedIndex: Int

            // Any button other than neutral or negative counts as positive
            when (buttonIndex) {
                DialogInterface.BUTTON_NEUTRAL -> {
                    normalizedIndex = DialogInterface.BUTTON_NEUTRAL
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    normalizedIndex = DialogInterface.BUTTON_NEGATIVE
                }

                else -> {
                    normalizedIndex = DialogInterface.BUTTON_POSITIVE
                }

            }

            // The listener only ever receives BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
            this.listener.onButtonClick(normalizedIndex)
        }
    }
}
