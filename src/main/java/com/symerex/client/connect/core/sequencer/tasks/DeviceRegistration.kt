/*
 * Registers this device with the backend and then ends the sequencer task. The request carries the
 * registration token, the bearer token, a Device built from the device id and type, and the active
 * profile id. A success passes deviceInfo.registerResponse to the optional callback and completes
 * the task. Errors are first translated by MobiErrorException and then by DeviceErrorMapper. In
 * the polling flow, a failure is reported to the callback. In other flows, only a device-limit
 * error shows a blocking alert, and handleSequenceType then decides how the task ends. isCompleted
 * reads the registered state from deviceManager, not from this task's own outcome.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import alert.AlertDialogBase
import alert.ErrorAlert
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.device.DeviceErrorMapper
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.device.DeviceManagerHelper.FlowType
import com.symerex.client.connect.core.device.DeviceManagerHelper.SequenceType
import com.symerex.client.connect.core.device.DeviceRegistrationCallback
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.RegistrationResponseMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.device.Device
import com.symerex.client.rest.data.device.DeviceErrors
import app.errors2.RequestTag

private const val TAG = "DeviceRegistration"

class DeviceRegistration(
    val deviceManager: DeviceManagerHelper,
    val deviceInfo: DeviceManager,
    val loginController: LoginController,
    val sequenceType: SequenceType,
    val flowType: FlowType,
    val registrationCallback: DeviceRegistrationCallback?,
    val registrationToken: String?,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        // Computed once and passed to the error mapper; the error handler compares flowType again
        // itself.
        val isPollingFlow = flowType == FlowType.POLLING
        val device = Device(deviceInfo.deviceId(), Constants.SOURCE, deviceInfo.deviceType())
        val registration = deviceInfo.coreAPI
            .registerDevice(
                registrationToken,
                deviceInfo.authController.bearerToken,
                device,
                deviceInfo.profileManager.activeProfileId
            )
        // fromSingle keeps only success or failure and drops the mapped value, so the success
        // handler reads the response from deviceInfo.registerResponse.
        io.reactivex.rxjava3.core.Completable.fromSingle(
            registration.map(RegistrationResponseMapper)
        )
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
            .onErrorResumeNext(DeviceErrorMapper<Any, Any>("Device Registration", isPollingFlow))
            .subscribe(
                { registrationCallback?.onSuccess(deviceInfo.registerResponse); taskComplete() },
                { registrationFailure: Throwable ->
                    AppLogger.getInstance().warn(TAG, "Registration error - ${registrationFailure.message}")
                    // Polling flow: the callback (if present) gets the failure and the task still
                    // completes, so no alert is shown.
                    if (FlowType.POLLING == flowType) {
                        AppLogger.getInstance().debug(TAG, "Polling Flow, calling deviceRegistrationCallback onFailure and complete the task")
                        registrationCallback?.onFailure(registrationFailure)
                        taskComplete()
                    } else {
                        AppLogger.getInstance().warn(TAG, "Registration Only Flow, handling error")
                        // DLI error
                        if (with(DeviceErrors) { registrationFailure.isDeviceLimitError() }) {
                            val alert = ErrorAlert.ErrorAlertBuilder(ErrorType.GENERIC_ERROR)
                            alert.titleId = R.string.dli_title
                            alert.messageId = R.string.dli_message
                            // The alert code is a key built from a "DLI" RequestTag with sequence
                            // 1 and the recorded failure.
                            alert.code = RequestTag("DLI").apply { sequence = 1; recordError(registrationFailure) }.buildKey()
                            alert.displayMode = "NONE"
                            // The alert cannot be cancelled, and both dismissing it and pressing
                            // its button route to handleSequenceType.
                            alert.makeNonCancelable()
                            alert.dismissListener = android.content.DialogInterface.OnDismissListener { handleSequenceType() }
                            alert.buttonListener = AlertDialogBase.ButtonListener { handleSequenceType() }
                            alert.showAlert()
                        } else {
                            taskComplete()
                        }
                    }
                }
            )
    }

    /**
     * Decides how a device-limit failure ends the sequence. FOREGROUND completes only after
     * logout finishes. LOGIN fails the task. IN_APP_SESSION completes as if registration had succeeded.
     */
    fun handleSequenceType() {
        when (sequenceType) {
            SequenceType.FOREGROUND -> {
                // Completion waits for the logout callback, so the task stays open until
                // logUserOut calls back.
                loginController.logUserOut { taskComplete() }
            }
            SequenceType.LOGIN -> {
                taskError(Exception("Device registration taskError"))
            }
            SequenceType.IN_APP_SESSION -> {
                taskComplete()
            }
        }
    }

    /**
     * The task can finish after a failed registration (polling flow or non-device-limit error)
     * while this still reports false.
     */
    override fun isCompleted(): Boolean = deviceManager.isDeviceRegistered()

    /** Registers the device again (the retry after a failed registration's error). */
    fun retryRegistration() = execute()
}
