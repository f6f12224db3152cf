/*
 * Stores each received value in DeviceSession as the latest device registration response; any
 * value of another type throws ClassCastException.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.rest.data.device.DeviceRegisterResponse
import io.reactivex.rxjava3.functions.Consumer

internal object DeviceRegisterConsumer : Consumer<Any> {
    override fun accept(response: Any) {
        DeviceSession.deviceRegisterResponse = response as DeviceRegisterResponse
    }
}
