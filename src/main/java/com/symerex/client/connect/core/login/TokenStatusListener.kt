/*
 * Turns AuthController token events into actions on a LoginController. A successful refresh
 * restarts the refresh timer, a suspended account or unrecoverable refresh failure logs a
 * logged-in user out, and a cleared token starts a logout that keeps stored authentication.
 * Refresh callbacks hold the controller's lock and do nothing once it is invalidated.
 */
package com.symerex.client.connect.core.login

import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.RefreshResult
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import auth.TokenListener as TokenStatusCallback

internal class TokenStatusListener(private val loginController: LoginController) : TokenStatusCallback {

    override fun onTokenRefreshed(refreshResult: RefreshResult) {
        synchronized(loginController) {
            if (!loginController.invalidated) {
                AppLogger.getInstance().info(LoginController.LOCATION,"token refreshed, starting refresh timer")
                loginController.refreshTimer.start()
            }
        }
    }

    override fun onTokenRefreshFailed(refreshResult: RefreshResult) {
        synchronized(loginController) {
            if (!loginController.invalidated) {
                refreshResult.error.let {
                    // For a suspended account the logout waits for the alert callback and happens
                    // only if the user is still LoggedIn by then.
                    if (it is AccountSuspendedException) {
                        val alertGen = MobiAuthErrorAlertGenerator(httpCode = it.statusCode, idmErrorCode = it.errorCode ?: "")
                        ClientUtils.showAuthErrorAlert(alertGen) {
                            if (loginController.loginStatus == LoginStatus.LoggedIn) {
                                AppLogger.getInstance().error(LoginController.LOCATION,"User account suspended - logging user out")
                                loginController.logUserOut()
                            }
                        }
                    }
                }
                // Checked separately: an unrecoverable failure logs a LoggedIn user out at once,
                // without an alert.
                if (loginController.loginStatus == LoginStatus.LoggedIn) {
                    if (loginController.authController.isUnrecoverableRefreshFailure(refreshResult)) {
                        AppLogger.getInstance().error(LoginController.LOCATION,"logging user out")
                        loginController.logUserOut()
                    }
                }
            }
        }
    }

    override fun onTokenCleared() {
        // Takes no lock and ignores invalidated; logs out with no result callback and without
        // clearing authentication.
        if (loginController.loginStatus != LoginStatus.LoggedOut) {
            loginController.logUserOut(null, false)
        }
    }

    companion object {
        /**
         * The suspended-account alert was dismissed (its error listener): a user still logged in
         * then is logged out, as the alert callback of [onTokenRefreshFailed] does.
         */
        @JvmStatic
        fun handleErrorAlert(loginController: LoginController, errorType: ErrorType) {
            if (loginController.loginStatus == LoginStatus.LoggedIn) {
                AppLogger.getInstance().error(LoginController.LOCATION, "User account suspended - logging user out")
                loginController.logUserOut()
            }
        }
    }
}
