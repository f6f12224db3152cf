package dialogs

import com.symerex.client.connect.core.log.AppLogger

/**
 * A dialog's cancelling button answer: the dialog closes itself, so the answer is only logged
 * (kind 23: the profile switch question). ClickActionListener kind 8 is its only user.
 */
class DialogCancelAction(@JvmField val kind: Int) : Runnable {
    override fun run() {
        AppLogger.getInstance().debug("DialogCancelAction", "Dialog cancelled ({})", kind)
    }
}
