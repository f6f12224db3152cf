package dialogs

import android.app.Activity
import android.app.AlertDialog

/** The [DialogBuilder] shown as a plain alert dialog. ClickActionListener kind 8 is its only user. */
object MessageDialog {

    class Builder : DialogBuilder() {
        override fun show(activity: Activity) {
            val builder = AlertDialog.Builder(activity).setCancelable(cancelable)
            title?.let { builder.setTitle(it) }
            message?.let { builder.setMessage(it) }
            if (positiveText != -1) builder.setPositiveButton(positiveText) { _, _ -> onPositive?.run() }
            if (negativeText != -1) builder.setNegativeButton(negativeText) { _, _ -> onNegative?.run() }
            builder.show()
        }
    }
}
