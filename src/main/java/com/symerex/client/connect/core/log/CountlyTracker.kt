package com.symerex.client.connect.core.log

import ly.count.android.sdk.Countly

/**
 * The app's use of Countly: how many tracked activities have reported their start (so a stop is
 * never reported more often than a start), and the named events it records.
 */
object CountlyTracker {
    @JvmStatic
    var sessionCount = 0

    /** Records [event] when Countly has been set up; before that the event is only logged. */
    @JvmStatic
    fun recordEvent(event: String) {
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().recordEvent(event)
        } else {
            AppLogger.getInstance().debug("CountlyTracker", "Countly not initialized, event not sent: $event")
        }
    }
}
