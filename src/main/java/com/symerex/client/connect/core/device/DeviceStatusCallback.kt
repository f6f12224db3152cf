package com.symerex.client.connect.core.device

import com.symerex.client.rest.data.device.DeviceStatus

/**
 * Told how a device status check ended.
 */
interface DeviceStatusCallback {
    fun onSuccess(checkStatus: DeviceStatus?)

    fun onFailure(throwable: Throwable)
}
