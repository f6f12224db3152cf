package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * Clicks on the player's episode options. Kind 9: the next-episode button plays the playback's
 * next episode.
 */
class RecordSeriesOptionsListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            9 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.playbackData?.let { fragment.playNextEpisode(it) }
            }
            else -> throw IllegalArgumentException("Unknown click kind $kind")
        }
    }
}
