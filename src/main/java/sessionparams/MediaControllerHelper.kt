package sessionparams

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.session3.MediaSessionFactory

/**
 * Publishes a playing or not-playing state on the session behind a media controller (BasePlayer
 * does so when a new start follows a lost audio focus, so the controls do not show the old state).
 */
object MediaControllerHelper {

    @JvmStatic
    fun setPlaying(controller: MediaControllerCompat, playing: Boolean) {
        val session = MediaSessionFactory.findSession(controller) ?: return
        session.stateMachine.updatePlaybackState(
            if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        )
    }
}
