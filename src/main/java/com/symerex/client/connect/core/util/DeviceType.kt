package com.symerex.client.connect.core.util

/**
 * The kind of device the app runs on; the phone and tablet layouts and the two TV platforms branch on it.
 */
enum class DeviceType {
    MOBILE,
    TABLET,
    ANDROID_TV,
    FIRE_TV
}
