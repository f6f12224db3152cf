package com.symerex.client.connect.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.symerex.client.util.DeviceUtils

/**
 * The device the app runs on: its [DeviceType], read once from the system, and its name.
 */
class DeviceProfile(val context: Context) {

    val deviceType: DeviceType by lazy {
        val packageManager = context.packageManager
        val configuration = context.resources.configuration
        when {
            packageManager.hasSystemFeature(FIRE_TV_FEATURE) -> DeviceType.FIRE_TV
            configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> DeviceType.ANDROID_TV
            configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP -> DeviceType.TABLET
            else -> DeviceType.MOBILE
        }
    }

    fun deviceName(): String = DeviceUtils.getDeviceName(context)

    fun isFireTV(): Boolean = deviceType == DeviceType.FIRE_TV

    /** Android TV and Fire TV. */
    fun isTv(): Boolean = deviceType == DeviceType.ANDROID_TV || deviceType == DeviceType.FIRE_TV

    /** A phone (neither a tablet nor a TV). */
    fun isPhone(): Boolean = deviceType == DeviceType.MOBILE

    /** Lite accounts (the reduced TV experience) are served only on TV devices. */
    fun isLiteAccountSupported(): Boolean = isTv()

    /** The platform the media requests name: "android". */
    fun getPlatform(): String = "android"

    fun getModel(): String = android.os.Build.MODEL

    /** The default display's supported refresh rates, comma-separated (e.g. "50.0,60.0"). */
    fun getSupportedFrameRates(): String {
        val manager = context.getSystemService(Context.DISPLAY_SERVICE) as android.hardware.display.DisplayManager
        val display = manager.getDisplay(android.view.Display.DEFAULT_DISPLAY) ?: return ""
        return display.supportedModes.map { it.refreshRate }.distinct().sorted().joinToString(",")
    }

    /** Toasts show after a short delay on Fire TV devices (core.ui.ToastHelper, its only user). */
    fun isToastDelayEnabled(): Boolean = isFireTV()

    companion object {
        /** The system feature Amazon's Fire TV devices declare. */
        private const val FIRE_TV_FEATURE = "amazon.hardware.fire_tv"
        private const val TABLET_MIN_WIDTH_DP = 600
    }
}
