package messages

import android.widget.Toast
import app.resources.LogHelper

/**
 * The texts of string resources and short messages with them, for screens that read a resource
 * through the same string check [LogHelper] runs (nothing is resolved while the checks are off).
 */
object MessageHelper {
    /** The text of [resId]; null while LogHelper's checks are disabled. */
    @JvmStatic
    fun getString(resId: Int): String? {
        if (LogHelper.isDisabled) return null
        LogHelper.checkString(resId)
        return LogHelper.context.getString(resId)
    }

    /** Shows the text of [resId] as a long toast (nothing while the checks are disabled). */
    @JvmStatic
    fun showMessage(resId: Int) {
        val text = getString(resId) ?: return
        Toast.makeText(LogHelper.context, text, Toast.LENGTH_LONG).show()
    }
}
