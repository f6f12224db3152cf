package com.symerex.client.connect.core.util

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import com.symerex.client.connect.core.AppManager
import playbackdata.PlaybackData

/**
 * Offers the next episode near the end of playback: its button shows during the last
 * "post_roll_countdown_timer_secs" seconds of the media when the playback has a next episode.
 */
class NextEpisodePresenter(private val mediaController: MediaControllerCompat?) {

    /**
     * Shows or hides [button] for [positionInMillis] and returns whether it is shown; [shown] is
     * what the last call returned, so the button is only touched when that changes.
     */
    fun update(positionInMillis: Long, playbackData: PlaybackData?, button: View?, shown: Boolean): Boolean {
        val duration = mediaController?.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        val windowMs = AppManager.dependencies.getClientConfig().getInt("post_roll_countdown_timer_secs") * 1000L
        val show = playbackData?.nextEpisode != null && duration > 0 && duration - positionInMillis <= windowMs
        if (show != shown && button != null) {
            button.visibility = if (show) View.VISIBLE else View.GONE
        }
        return show
    }
}
