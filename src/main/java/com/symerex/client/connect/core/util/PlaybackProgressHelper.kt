package com.symerex.client.connect.core.util

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import app.playback.PlaybackSessionModel
import com.symerex.client.connect.core.ui.AnimatedButton

/**
 * Shows the player's action button (play the next episode, the session's fallback content) while
 * the playback is in its last [BUTTON_WINDOW_SECS] seconds, reading the duration the session
 * publishes on its media controller.
 */
class PlaybackProgressHelper(val mediaController: MediaControllerCompat) {

    /**
     * [position] is the playback position in seconds; [shown] is what the button showed so far.
     * Returns whether it shows now. Without fallback content or a known duration it is hidden.
     */
    fun updateButton(position: Long, button: AnimatedButton, shown: Boolean, model: PlaybackSessionModel?): Boolean {
        val durationMs = mediaController.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        val remaining = durationMs / 1000L - position
        val show = model?.fallbackContent != null && durationMs > 0L && remaining in 0L..BUTTON_WINDOW_SECS
        if (show != shown) {
            button.visibility = if (show) View.VISIBLE else View.GONE
            if (show) button.requestFocus()
        }
        return show
    }

    companion object {
        const val BUTTON_WINDOW_SECS = 30L
    }
}
