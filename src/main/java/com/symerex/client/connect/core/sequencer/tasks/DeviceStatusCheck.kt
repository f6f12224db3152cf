/*
 * Asks the core API for this device's status, using the token, admin profile id and native device
 * id from DeviceManager, and passes a successful DeviceStatus to the optional callback. HTTP
 * errors are translated through MobiErrorException before they reach subscribe. Both success and
 * failure call taskComplete, so this step never holds up the sequence, but the callback hears only
 * about success.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.DeviceStatusCallback
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.device.DeviceStatus

class DeviceStatusCheck(
    val deviceManager: DeviceManager,
    statusListener: DeviceStatusCallback?,
    appContext: Context
) : SequencerTask(appContext) {

    val statusListener: DeviceStatusCallback? = statusListener

    val completed: Boolean = false

    // Never completed, so the check always runs
    override fun isCompleted(): Boolean = completed

    override fun execute() {
        DeviceManager.coreAPI.checkDeviceStatus(
            DeviceManager.authController.bearerToken,
            DeviceManager.profileManager.adminProfile?.profile_id,
            DeviceManager.registerResponse?.native_device_id
        )
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(DeviceStatus::class.java))
            .subscribe({ status: DeviceStatus ->
                AppLogger.getInstance().debug(TAG, "Device Status check success")
                // The listener is called before taskComplete, so it receives the status before the
                // task reports itself done.
                statusListener?.onSuccess(status)
                taskComplete()
            }, { taskComplete() })
    }

    companion object {
        private const val TAG = "DeviceStatusCheck"
    }
}
