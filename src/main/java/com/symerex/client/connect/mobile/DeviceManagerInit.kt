package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.util.ClientUtils

/**
 * Hands DeviceManager the services and the phone's identity that device registration and the
 * status checks of the start-up sequence need.
 */
class DeviceManagerInit : AppManagerTasks.Task() {
    override fun execute() {
        val dependencies = AppManager.dependencies!!
        DeviceManager.coreAPI = dependencies.restConnector.coreServices
        DeviceManager.authController = dependencies.authController
        DeviceManager.profileManager = dependencies.profileManager
        DeviceManager.loginController = dependencies.loginController
        DeviceManager.deviceId = { ClientUtils.getDeviceId(AppManager.instance) }
        DeviceManager.deviceType = { AppManager.deviceType.name }
        DeviceManager.isDisabled = { dependencies.clientConfig.getBoolean("disable_device_registration") }
    }
}
