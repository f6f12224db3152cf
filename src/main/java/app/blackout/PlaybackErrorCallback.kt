/*
 * Watches media controller playback state and stops the active blackout with a fixed reason once
 * playback enters STATE_ERROR; null states and every other state are ignored.
 */
package app.blackout

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.media.blackout.BlackoutController

class PlaybackErrorCallback(val blackoutListener: BlackoutController) :
    MediaControllerCompat.Callback() {

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        if (state != null && state.state == PlaybackStateCompat.STATE_ERROR) {
            blackoutListener.stopBlackout("Playback Error State Detected.")
        }
    }
}
