package com.symerex.client.connect.mobile.playback

import android.view.View
import android.view.animation.Animation

/**
 * Ends the controls' fade: controls that faded out are removed from the screen.
 */
class FadeAnimationListener(private val fragment: MobilePlaybackFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        fragment.activeControls?.visibility = if (fragment.controlsVisible) View.VISIBLE else View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
