package com.symerex.client.connect.mobile.playback

import android.animation.Animator
import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * The screen that hosts the phone's player (MobilePlaybackFragment): the player's view and the two
 * containers it moves between (inline and full screen), the screen's content and details overlay,
 * and the screen's own steps into and out of full screen.
 */
interface MobilePlaybackHost : MobilePlaybackFragment.PlaybackHost {
    val activity: Activity

    /** The player fragment the host shows, while it shows one. */
    val fragment: MobilePlaybackFragment?

    /** The screen the player reports its position and load state to (a PlaybackScreen). */
    val screen: Any

    val playerView: View
    val inlineContainer: ViewGroup
    val fullScreenContainer: ViewGroup

    /** The screen's content, laid out without padding while the player is full screen. */
    val contentView: View

    /** The details shown over the inline player, when the screen has them. */
    val overlayView: View?

    /** Shows or hides the screen's own bars (toolbar, tabs) around the player. */
    fun showChrome(visible: Boolean)

    fun enterLandscape()

    fun exitFullScreen()

    /** Puts the screen's layout back as it was before full screen (handsets). */
    fun restoreLayout()

    /** Fades the details overlay back in (tablets). */
    fun fadeInAnimator(): Animator
}
