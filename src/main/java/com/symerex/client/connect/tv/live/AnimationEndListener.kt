package com.symerex.client.connect.tv.live

import android.view.animation.Animation

/**
 * Listener for the overlay's exit animation: once the overlay has slid out it is hidden for good,
 * as [TransitionOverlayLayout.hide] without animation does.
 */
class AnimationEndListener(private val layout: TransitionOverlayLayout) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    // The finished animation is detached, so the next animated hide starts it again.
    override fun onAnimationEnd(animation: Animation) {
        layout.clearAnimation()
        layout.hide(false)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
