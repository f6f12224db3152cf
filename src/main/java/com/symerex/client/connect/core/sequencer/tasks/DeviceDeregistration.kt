/*
 * Runs as a sequencer step that asks the core API to deregister this device, sending the bearer
 * token, the admin profile id and the native device id held by DeviceManager. When isCompleted
 * returns true the step is skipped. Otherwise execute wraps the API call in an RxJava 3
 * Completable, passes it through DeviceManager.convertError and calls taskComplete on success. On
 * failure it shows an error dialog: dismissing it ends the step, and the primary action runs
 * execute again.
 */
package com.symerex.client.connect.core.sequencer.tasks

import app.error.ErrorDialog
import android.content.Context
import com.hay.tv.platform.R
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.DeviceSession
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.MobiErrorException
import android.text.TextUtils
import errors.ErrorCodes
import prefs.DebugPreferences

class DeviceDeregistration(
    val deviceManager: DeviceSession,
    context: Context
) : SequencerTask(context) {

    override fun execute() {
        // The call's success callback is turned into onComplete and its error is forwarded, so
        // only success or failure matters here, not any returned value.
        val completable = DeviceManager.convertError(
            DeviceManager.coreAPI.deregisterDevice(
                DeviceManager.authController.bearerToken,
                DeviceManager.profileManager.adminProfile?.profile_id,
                DeviceManager.registerResponse?.native_device_id
            )
                .let { call -> io.reactivex.rxjava3.core.Completable.create { e -> call.subscribe({ e.onComplete() }, { error -> e.onError(error) }) } },
            "Device Deregister",
            false
        )
        completable.subscribe({ taskComplete() }, { e ->
            val builder = ErrorDialog.Builder(ErrorType.GENERIC_ERROR)
            builder.titleResId = R.string.unified_error_title
            builder.messageResId = R.string.deregister_device_failed_message
            builder.errorCode = ErrorCodes.create(3, "DLI", e)
            builder.loggingMode = "NONE"
            builder.prepare()
            builder.dismissAction = { taskComplete() }
            // A retry sends a new request, and another failure opens a new dialog, so the step
            // ends only on success or on dismiss.
            builder.primaryAction = { execute() }
            builder.show()
        })
    }

    override fun isCompleted(): Boolean {
        DebugPreferences.getBoolean(R.string.pref_config_ignore_device_registration_result)
        // The override value is never set in this build
        val ignoreResult: Boolean? = null
        // TextUtils.isEmpty treats a null profile id as empty. For example, a missing admin
        // profile or a null registerResponse each skip deregistration.
        return ignoreResult == true ||
                DeviceManager.isDisabled() ||
                DeviceManager.registerResponse == null ||
                TextUtils.isEmpty(DeviceManager.profileManager.adminProfile?.profile_id) ||
                DeviceManager.profileManager.isLiteUXMode()
    }
}
