package com.symerex.client.rest.data.device

/**
 * The device that the app registers to the signed-in account.
 */
data class Device(
    val native_device_id: String,
    val device_name: String,
    val device_type: String
)
