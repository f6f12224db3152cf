package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import com.symerex.client.connect.core.util.DeviceProfile

/**
 * Tells which activities take part in the app's lifecycle: the app's own screens do; screens that
 * libraries bring into the process (sign-in, ads, system pickers) bypass it and never start or
 * stop the app's session.
 */
class ActivityFilter(val deviceInfo: DeviceProfile) {

    /** True when [activity] is one of the app's own screens, so the lifecycle tracks it. */
    fun bypassLifecycleForActivity(activity: Activity): Boolean {
        val className = activity.javaClass.name
        return LIBRARY_PACKAGES.none { className.startsWith(it) }
    }

    companion object {
        private val LIBRARY_PACKAGES = listOf("android.", "androidx.", "com.google.", "com.facebook.")
    }
}
