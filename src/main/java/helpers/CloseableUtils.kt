package helpers

import android.service.notification.StatusBarNotification

/** Which of the device's active notifications count for the app's notification badge. */
object CloseableUtils {

    /** A notification the user can close (clearable, not an ongoing one such as a playing session). */
    @JvmStatic
    fun isEligible(notification: StatusBarNotification): Boolean =
        notification.isClearable && !notification.isOngoing
}
