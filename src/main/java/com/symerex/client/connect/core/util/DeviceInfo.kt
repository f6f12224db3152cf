package com.symerex.client.connect.core.util

/** The device as the media init (InitMedia) describes it: the device profile. */
typealias DeviceInfo = DeviceProfile
