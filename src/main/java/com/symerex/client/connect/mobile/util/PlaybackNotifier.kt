package com.symerex.client.connect.mobile.util

import androidx.core.app.NotificationManagerCompat
import com.symerex.client.connect.core.AppManager

/**
 * The phone player's now-playing notice in the notification shade: [stop] takes the notice down
 * when the player is released, and [reset] forgets the playback it told of, so the next playback
 * starts a fresh notice under [notificationId].
 */
class PlaybackNotifier private constructor() {

    /** The notification id of the notice now shown, or -1 while none is. */
    var notificationId = -1
        private set

    fun stop() {
        if (notificationId != -1) {
            NotificationManagerCompat.from(AppManager.getContext()).cancel(notificationId)
        }
    }

    fun reset() {
        notificationId = -1
    }

    companion object {
        @JvmStatic
        val instance = PlaybackNotifier()
    }
}
