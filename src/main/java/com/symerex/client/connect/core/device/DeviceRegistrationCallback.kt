package com.symerex.client.connect.core.device

import com.symerex.client.rest.data.device.DeviceRegisterResponse

/**
 * Told how a device registration ended.
 */
interface DeviceRegistrationCallback {
    fun onSuccess(response: DeviceRegisterResponse?)

    fun onFailure(throwable: Throwable)
}
