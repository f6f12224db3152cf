/*
 * App lifecycle callback whose kind selects its role. Kind 0 holds an AlertDialogManager. On a
 * foreground with a network connection, it dismisses the alert and unregisters itself; background
 * events do nothing. Any other kind holds a MobileEASController. Going to background releases its
 * player and drops its login listener and profile-selection subscription. Coming to foreground
 * re-registers both and starts listening once a profile is selected.
 */
package alert

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.mobile.eas.MobileEASController
import com.symerex.client.util.NetworkUtil

class LifecycleListener(val target: Any?, val kind: Int) : AppLifecycleListener {

    private fun ignoreBackground(startupComplete: Boolean) {
    }

    override fun onBackground(startupComplete: Boolean) {
        if (this.kind == 0) {
        } else {
            val m = target as MobileEASController
            val playerController = m.easPlayerController
            if (playerController != null) {
                playerController.release()
            }
            // Nulling after release means a later background event finds no player to release
            // again.
            m.easPlayerController = null
            AppManager.dependencies.getLoginController().unregisterListener(m.loginListener)

            if (m.profileSelectionDisposable != null) {
                m.profileSelectionDisposable!!.dispose()
            }

            m.profileSelectionDisposable = null
        }
    }

    override fun onForeground(firstForeground: Boolean, startupComplete: Boolean) {
        if (this.kind == 0) {
            // Without a connection the listener stays registered, so the check repeats on the next
            // foreground.
            if (NetworkUtil.isConnected(AppManager.getAppContext()!!)) {
                val m = this.target as AlertDialogManager
                m.dismissAlert()
                AppManager.appLifecycle!!.removeListener(this)
            }
        } else {
            val m = this.target as MobileEASController
            val controller: LoginController = AppManager.dependencies.getLoginController()
            val listener: LoginListener = m.loginListener
            controller.unregisterListener(listener)

            // The previous subscription is disposed before a new one is created, so repeated
            // foregrounds keep at most one active.
            if (m.profileSelectionDisposable != null) {
                m.profileSelectionDisposable!!.dispose()
            }

            m.profileSelectionDisposable = null
            AppManager.dependencies.getLoginController().registerListener(listener)

            val profileManager = m.profileManager
            // Each true emission from the selection status starts listening; false emissions are
            // ignored.
            m.profileSelectionDisposable = (profileManager as ProfileManager).profileSelectionStatusObservable
                    .subscribe { selected -> if (selected) m.startListening() }

            // When no profile selection is needed, listening starts at once instead of waiting for
            // the observable to emit true.
            if (!(profileManager as ProfileManager).isProfileSelectionNeeded) {
                m.startListening()
            }
        }
    }
}
