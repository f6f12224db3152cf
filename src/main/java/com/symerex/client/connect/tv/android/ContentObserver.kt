package com.symerex.client.connect.tv.android

import android.os.Handler
import android.os.Looper

/**
 * Watches the Watch Next provider's rows (registered on its content URI): a change made outside
 * this app (e.g. the user removing a program from the launcher) is logged with whether Watch Next
 * is still supported. WatchNextController, its only user, holds one.
 */
class ContentObserver(private val controller: WatchNextController) : android.database.ContentObserver(Handler(Looper.getMainLooper())) {
    override fun onChange(selfChange: Boolean) {
        if (!selfChange) {
            WatchNextController.logInfo("Watch Next rows changed (supported: " + controller.isWatchNextSupported() + ")")
        }
    }
}
