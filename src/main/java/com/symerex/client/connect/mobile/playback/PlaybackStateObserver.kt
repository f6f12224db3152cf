package com.symerex.client.connect.mobile.playback

import androidx.lifecycle.Observer
import com.symerex.client.connect.core.epg.EpgDmaManager

/**
 * Watches the player's DMA switch. Moving into or out of the home DMA changes the live line-up, so
 * live playback in progress is stopped.
 */
class PlaybackStateObserver(private val fragment: MobilePlaybackFragment, private val kind: Int) :
    Observer<EpgDmaManager.EpgDmaSwitch> {
    override fun onChanged(value: EpgDmaManager.EpgDmaSwitch) {
        if (value != EpgDmaManager.EpgDmaSwitch.NONE && fragment.isLiveContent &&
            fragment.playbackMode != MobilePlaybackFragment.PlaybackMode.IDLE
        ) {
            fragment.stopPlayback()
        }
    }
}
