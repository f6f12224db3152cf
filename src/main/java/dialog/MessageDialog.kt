package dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/** A message dialog with one button, built from string resources. */
object MessageDialog {

    class Builder {
        var titleRes: Int = 0
        var messageRes: Int = 0
        var positiveButtonRes: Int = 0
        var cancelable: Boolean = true
        /** Hears the button; without one the button only closes the dialog. */
        var listener: DialogInterface.OnClickListener? = null

        /** Shows the dialog on [activity]; a resource left at 0 is left out. */
        fun show(activity: Activity): AlertDialog {
            val builder = AlertDialog.Builder(activity).setCancelable(cancelable)
            if (titleRes != 0) builder.setTitle(titleRes)
            if (messageRes != 0) builder.setMessage(messageRes)
            if (positiveButtonRes != 0) builder.setPositiveButton(positiveButtonRes, listener)
            return builder.show()
        }
    }
}
