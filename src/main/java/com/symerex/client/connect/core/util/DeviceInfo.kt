package com.symerex.client.connect.core.util

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display

/** The device as the media init describes it: platform, model and the display's refresh rates. */
class DeviceInfo(private val context: Context) {

    fun getPlatform(): String = "android"

    fun getModel(): String = Build.MODEL

    /** The default display's supported refresh rates, comma-separated (e.g. "50.0,60.0"). */
    fun getSupportedFrameRates(): String {
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
            ?: return ""
        return display.supportedModes.map { it.refreshRate }.distinct().sorted().joinToString(",")
    }
}
