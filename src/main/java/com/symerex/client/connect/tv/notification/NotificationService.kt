package com.symerex.client.connect.tv.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.notification.NotificationHelper
import com.symerex.client.connect.core.util.AppPreferences

/**
 * Follows the device's notifications for the TV main menu's notification badge: each change of
 * the active notifications is reduced by [helper] to none, unseen or seen.
 */
class NotificationService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        check()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        check()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        check()
    }

    private fun check() {
        // Throws when the listener is not connected (the user has not granted access).
        val active = try {
            activeNotifications
        } catch (e: SecurityException) {
            AppLogger.getInstance().warn("NotificationService", "No notification access: " + e.message)
            null
        } ?: return
        helper.checkNotifications(active)
    }

    companion object {
        @JvmStatic
        val helper: NotificationHelper by lazy { NotificationHelper(AppPreferences.getInstance()) }
    }
}
