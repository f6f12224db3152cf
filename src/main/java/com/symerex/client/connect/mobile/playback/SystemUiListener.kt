package com.symerex.client.connect.mobile.playback

import android.view.View

/**
 * When the system bars come back in full screen (the user swiped them in), the playback controls
 * are shown with them.
 */
class SystemUiListener(private val fragment: MobilePlaybackFragment) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0 &&
            fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.FULL_SCREEN
        ) {
            fragment.setControlsVisible(true, true)
        }
    }
}
