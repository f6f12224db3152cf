/*
 * Runnable whose type selects one of three deferred jobs, casting its three untyped arguments to
 * match. Type 0 re-shows an alert through its manager on the given activity. Type 1 saves each
 * recents item under a string key. Any other type retries a login-failure alert.
 */
package alert

import actions.ClickAction
import android.app.Activity
import app.content3.RecentsItem
import app.recents.RecentsRepository
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError

class DeferredTask(val first: Any?, val second: Any?, val third: Any?, val type: Int) : Runnable {

    override fun run() {
        when (this.type) {
            0 -> {
                // These bare casts act as smart casts for the lines below, and throw
                // ClassCastException when the arguments do not fit the type.
                this.first as AlertDialogBase
                this.second as AlertDialogManager

                AppLogger.getInstance().debug("Alert", "Re-posting alert to main thread: ${this.first}")
                this.second.showAlert(this.first, this.third as Activity)
            }
            1 -> {
                this.first as List<RecentsItem>
                this.second as RecentsRepository
                this.third as String

                // Items are saved one at a time in list order; an empty list saves nothing.
                for (recentsItem in this.first) {
                    this.second.saveRecent(this.third, recentsItem)
                }
            }
            else -> {
                // Every other type is treated as a login error handled with the given click
                // action.
                this.second as LoginError
                this.third as ClickAction
                LoginController.retryHsnLoginFailureAlert(this.first as LoginController, this.second, this.third)

            }
        }
    }
}
