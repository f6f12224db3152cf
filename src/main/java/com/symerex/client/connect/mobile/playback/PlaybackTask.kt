package com.symerex.client.connect.mobile.playback

/**
 * Moves playback between the inline and the full-screen player. Kind 0: the inline player goes to
 * full screen. Kind 1: live playback that started inline goes back to the inline player. Kind 26:
 * the prompt that held the player back went away, so the stored stream plays again.
 */
class PlaybackTask(private val fragment: MobilePlaybackFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 26) {
            if (fragment.mediaUri != null) {
                fragment.startPlayback(fragment.mediaUri, fragment.playbackConfig)
            }
            return
        }
        fragment.setControlsVisible(false, false)
        when (kind) {
            0 -> fragment.enterFullScreen()
            else -> fragment.enterInline()
        }
        fragment.setupControls()
    }
}
