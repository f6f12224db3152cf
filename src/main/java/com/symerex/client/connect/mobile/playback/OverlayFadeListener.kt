package com.symerex.client.connect.mobile.playback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Once the host's overlay has faded out for full screen it is taken off the screen, at full alpha
 * again for when it fades back in.
 */
class OverlayFadeListener(private val host: MobilePlaybackHost) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val overlay = host.overlayView ?: return
        overlay.visibility = View.GONE
        overlay.alpha = 1.0f
    }
}
