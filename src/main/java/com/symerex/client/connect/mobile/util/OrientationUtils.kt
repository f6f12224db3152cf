package com.symerex.client.connect.mobile.util

import android.app.Activity
import android.content.pm.ActivityInfo
import com.symerex.client.connect.core.AppManager

/**
 * The app's screen orientation rule, as AppSettingsTask applies it at start: a phone stays
 * upright, tablets follow the sensor. The player uses it to undo the landscape it forces for full
 * screen.
 */
object OrientationUtils {

    @JvmStatic
    fun resetOrientation(activity: Activity) {
        activity.requestedOrientation = if (AppManager.isMobile()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /** What a screen applies before it is created (EPGFilterActivity's ViewUtils.prepareActivity): the app's orientation rule. */
    @JvmStatic
    fun prepareActivity(activity: Activity) = resetOrientation(activity)
}
