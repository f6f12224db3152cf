package com.symerex.client.connect.core.device

/**
 * Told when the device check of a foreground or login sequence is over, so the sequence can go on.
 */
fun interface DeviceCheckCallback {
    fun onSuccess()
}
