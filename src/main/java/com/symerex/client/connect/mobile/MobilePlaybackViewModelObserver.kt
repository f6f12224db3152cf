package com.symerex.client.connect.mobile

import androidx.lifecycle.Observer
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * Watches the player's in-home status: when it changes while something plays, playback stops if
 * its content is no longer playable here.
 */
class MobilePlaybackViewModelObserver(private val fragment: MobilePlaybackFragment, private val kind: Int) :
    Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.IDLE) {
            return
        }
        val data = fragment.playbackData ?: return
        if (!fragment.isPlayable(data.content)) {
            fragment.stopPlayback()
        }
    }
}
