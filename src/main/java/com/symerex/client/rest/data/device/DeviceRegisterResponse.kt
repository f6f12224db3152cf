package com.symerex.client.rest.data.device

/**
 * The backend's answer to a device registration: the id it keeps for the device and how often,
 * in seconds, the registration is to be repeated.
 */
data class DeviceRegisterResponse(
    val native_device_id: String?,
    val device_register_poll_interval: Int
)
