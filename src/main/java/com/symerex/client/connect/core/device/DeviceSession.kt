/*
 * Process-wide holder of the device layer's collaborators, suppliers and latest registration
 * response. Each lateinit field must be assigned before it is read, or it throws
 * UninitializedPropertyAccessException. isLoggedOut combines login status with profile state.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.device.DeviceRegisterResponse
import com.symerex.client.util.StringUtils

object DeviceSession {
    lateinit var coreApi: CoreAPI
    lateinit var authController: AuthController
    lateinit var profileManager: ProfileManager
    lateinit var loginController: LoginController
    lateinit var loggedInSubject: () -> Boolean
    lateinit var activeProfileSubject: () -> String
    lateinit var deviceTokenSubject: () -> String
    /**
     * Null until a response is stored, for example by DeviceRegisterConsumer.
     */
    var deviceRegisterResponse: DeviceRegisterResponse? = null

    internal fun getProfileManager(): ProfileManager {
        return profileManager
    }

    // Treated as logged out while logging out, without an active profile or in lite UX mode.
    fun isLoggedOut(): Boolean {
        // A LoggedIn status still counts as logged out when activeProfileId is empty or lite UX
        // mode is on.
        return loginController.loginStatus == LoginStatus.LoggingOut ||
            (
                loginController.loginStatus == LoginStatus.LoggedOut ||
                    StringUtils.isEmpty(getProfileManager().activeProfileId) ||
                    getProfileManager().isLiteUXMode()
                )
    }

}
