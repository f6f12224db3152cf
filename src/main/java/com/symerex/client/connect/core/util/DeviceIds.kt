package com.symerex.client.connect.core.util

import android.os.Build

/**
 * The device's maker, model and Android version, as sent with screen requests.
 */
object DeviceIds {

    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER

    @JvmStatic
    fun getModel(): String = Build.MODEL

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE
}
