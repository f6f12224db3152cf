package com.symerex.client.connect.core.util

import java.util.Locale

/**
 * What the app tells the backend about itself: its version, the user's locale and the
 * advertising id with its tracking limit.
 */
interface AppInfo {
    val advertisingId: String
    val isAdTrackingLimited: Boolean
    val versionName: String
    val localeTag: String
    val locale: Locale

    /** Reads the advertising id and whether ad tracking is limited. */
    fun setAdvertisingInfo()
}
