package com.symerex.client.connect.mobile.playback

/**
 * Moves playback between the inline and the full-screen player. Kind 0: the inline player goes to
 * full screen. Kind 1: live playback that started inline goes back to the inline player.
 */
class PlaybackTask(private val fragment: MobilePlaybackFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.setControlsVisible(false, false)
        when (kind) {
            0 -> fragment.enterFullScreen()
            else -> fragment.enterInline()
        }
        fragment.setupControls()
    }
}
