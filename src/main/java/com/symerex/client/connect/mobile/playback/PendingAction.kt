package com.symerex.client.connect.mobile.playback

import android.view.View

/**
 * Shows or hides the active playback controls, with the fade animation when [animate] is set.
 */
class PendingAction(
    private val fragment: MobilePlaybackFragment,
    private val animate: Boolean,
    private val visible: Boolean
) : Runnable {
    override fun run() {
        val controls = fragment.activeControls ?: return
        controls.clearAnimation()
        val animation = if (visible) fragment.fadeInAnimation else fragment.fadeOutAnimation
        if (animate && animation != null) {
            controls.visibility = View.VISIBLE
            controls.startAnimation(animation)
        } else {
            controls.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
