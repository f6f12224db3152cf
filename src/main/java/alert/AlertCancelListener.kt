/*
 * Forwards a dialog cancel to the alert's own cancel listener, if one is set.
 */
package alert

import android.content.DialogInterface

class AlertCancelListener(val alert: AlertDialogBase) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        val listener = this.alert.cancelListener
        listener?.onCancel(dialog)
    }
}
