package com.symerex.client.connect.core.device

import com.symerex.client.rest.data.device.DeviceRegisterResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Keeps a successful registration's response in [DeviceManager.registerResponse] (as
 * DeviceManager.register does) and passes it on; a failed call leaves the earlier one in place.
 */
object RegistrationResponseMapper : Function<DeviceRegisterResponse, DeviceRegisterResponse> {
    override fun apply(response: DeviceRegisterResponse): DeviceRegisterResponse {
        DeviceManager.registerResponse = response
        return response
    }
}
