package com.symerex.client.rest.data.device

/**
 * The backend's answer to a device status check: whether the device may still be used, and how
 * often, in seconds, to check again.
 */
data class DeviceStatus(
    val is_device_active: Boolean,
    val device_checkstatus_poll_interval: Int
)
