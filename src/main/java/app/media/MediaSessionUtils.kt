package app.media

import android.support.v4.media.session.MediaControllerCompat

/** Helpers on the app's media session. */
object MediaSessionUtils {

    /** Marks the media session that [controller] controls active or not (when it is the current session's). */
    @JvmStatic
    fun setPlaybackActive(controller: MediaControllerCompat, active: Boolean) {
        val session = PlaybackSession.getInstance().session ?: return
        if (session.mediaSession.sessionToken == controller.sessionToken) {
            session.mediaSession.isActive = active
        }
    }
}
