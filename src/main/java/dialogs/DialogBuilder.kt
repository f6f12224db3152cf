package dialogs

import android.app.Activity

/**
 * A question dialog's settings: title and message text, button string ids (-1 leaves a button
 * out) and what each button runs. ClickActionListener kind 8 is its only user.
 */
abstract class DialogBuilder {
    var title: String? = null
    var message: String? = null
    var positiveText: Int = -1
    var negativeText: Int = -1
    var cancelable: Boolean = true
    var onPositive: Runnable? = null
    var onNegative: Runnable? = null

    abstract fun show(activity: Activity)
}
