package com.symerex.client.connect.core.util

/** The device the app runs on ([DeviceProfile]), under the name the media URL builder reads it by. */
typealias DeviceUtils = DeviceProfile
