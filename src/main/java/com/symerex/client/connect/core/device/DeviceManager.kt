/*
 * Performs the device registration request and holds what it needs. register builds a Device from
 * the injected id and type lambdas and sends it with the bearer token and active profile id. It
 * stores the response in registerResponse, and convertError then decides whether a failure reaches
 * the caller or is swallowed. isSessionValid combines login state, the active profile and lite
 * mode into one check.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.device.Device
import com.symerex.client.rest.data.device.DeviceRegisterResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Completable

object DeviceManager {
    private const val TAG = "DeviceModel"

    /**
     * Every lateinit member here, the three lambdas included, must be assigned before
     * isSessionValid or register runs, because reading an unassigned one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coreAPI: CoreAPI
    lateinit var authController: AuthController
    lateinit var profileManager: ProfileManager
    lateinit var loginController: LoginController
    lateinit var isDisabled: () -> Boolean
    lateinit var deviceId: () -> String
    lateinit var deviceType: () -> String

    /**
     * Each successful registration replaces this value and a failed one leaves it as it was;
     * DeviceManagerHelper.isDeviceRegistered treats non-null as registered.
     */
    var registerResponse: DeviceRegisterResponse? = null

    // True when logged out or logging out, without an active profile, or in lite UX mode
    fun isSessionValid(): Boolean {
        // The || chain short-circuits, so profileManager is read only when the login status is
        // neither LoggingOut nor LoggedOut.
        return (loginController.loginStatus == LoginStatus.LoggingOut
                || loginController.loginStatus == LoginStatus.LoggedOut)
            || StringUtils.isEmpty(profileManager.activeProfileId)
            || profileManager.isLiteUXMode()
    }

    fun register(registrationTrigger: String, skipFailCloseCheck: Boolean): Completable {
        val device = Device(deviceId(), Constants.DEVICE_NAME, deviceType())
        // The response is saved in doOnSuccess before ignoreElement drops it, so callers see only
        // completion or error and must read the body from registerResponse.
        return convertError(
            coreAPI.registerDevice(
                registrationTrigger,
                authController.bearerToken,
                device,
                profileManager.activeProfileId
            )
                .doOnSuccess { response -> registerResponse = response }
                .ignoreElement(),
            "Device Registration",
            skipFailCloseCheck
        )
    }

    // region helpers
    fun convertError(sourceCompletable: Completable, taskName: String, skipFailCloseCheck: Boolean): Completable = sourceCompletable
        .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable())
        .onErrorResumeNext { throwable ->
            AppLogger.getInstance().error(TAG, "$taskName Error: ${throwable.message}")

            // Branches are tried in order: with skipFailCloseCheck every error passes on;
            // otherwise a 401 or 403 MobiErrorException passes on, and anything else, for example
            // a 500, completes normally.
            when {
                skipFailCloseCheck -> Completable.error(throwable)
                // Fail close for 401 and 403 responses
                throwable is MobiErrorException &&
                        (throwable.httpErrorCode == 401 || throwable.httpErrorCode == 403) -> {
                    AppLogger.getInstance().error(TAG, "$taskName Error: ${throwable.message}")
                    Completable.error(throwable)
                }
                else -> {
                    AppLogger.getInstance().warn(TAG, "$taskName Fail Open for Error: ${throwable.message}")
                    Completable.complete() // Fail open
                }
            }
        }
    // endregion
}
