package com.symerex.client.connect.core.util

import android.os.Build
import tester.TesterSettings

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

    /** The maker name a tester set to be sent in its place (tester settings only), else null. */
    @JvmStatic
    fun getManufacturerOverride(): String? =
        if (TesterSettings.enabled) TesterSettings.store.getString(MANUFACTURER_OVERRIDE_KEY) else null

    private const val MANUFACTURER_OVERRIDE_KEY = "manufacturer_override"
}
