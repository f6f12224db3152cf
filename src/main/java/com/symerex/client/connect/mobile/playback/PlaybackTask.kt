package com.symerex.client.connect.mobile.playback

/**
 * Kind 1: live playback that started inline goes back to the inline player. Kind 0: playback starts
 * again from the fragment's stored URI and configuration.
 */
class PlaybackTask(private val fragment: MobilePlaybackFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                fragment.setControlsVisible(false, false)
                fragment.enterInline()
                fragment.setupControls()
            }
            else -> if (fragment.mediaUri != null) {
                fragment.startPlayback(fragment.mediaUri, fragment.playbackConfig)
            }
        }
    }
}
