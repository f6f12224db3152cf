/*
 * Records app-state details for performance events: a previous-login flag, the launch type and a
 * login type string. updateLoginType converts an AuthController login source into one of the
 * LoginType strings, and for username and password logins it picks between two strings.
 */
package com.symerex.client.connect.core.log.event.performance

import com.google.gson.annotations.SerializedName
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.log.BaseEvent
import com.symerex.client.connect.core.log.event.payload.LoginType

class DevAppStateInfo : BaseEvent() {

    @SerializedName("previously_logged_in")
    var previouslyLoggedIn: Boolean = false

    @SerializedName("login_type")
    private var loginType: String = ""

    @SerializedName("app_launch_type")
    var appLaunchType: String = ""
        private set

    fun updateAppLaunchType(launchType: String) {
        appLaunchType = launchType
    }

    /**
     * A null source leaves the previous login type unchanged. A source other than UsernamePassword, IPAddress or
     * DeviceId sets it to an empty string.
     */
    fun updateLoginType(loginSource: AuthController.LoginSource?, singlePassAuthEnabled: Boolean) {
        if (loginSource == null) return
        loginType = when (loginSource) {
            // For example, a UsernamePassword login stores "Passthrough" when
            // singlePassAuthEnabled is true and "2Pass" when it is false.
            AuthController.LoginSource.UsernamePassword ->
                if (singlePassAuthEnabled) LoginType.PASSTHROUGH.loginType else LoginType.TWOPASS.loginType
            AuthController.LoginSource.IPAddress -> LoginType.AUTOLOGINIP.loginType
            AuthController.LoginSource.DeviceId -> LoginType.AUTOLOGINHSN.loginType
            else -> ""
        }
    }
}
