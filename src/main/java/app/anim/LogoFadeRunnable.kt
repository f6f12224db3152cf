package app.anim

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import playback2.LogoAnimator

/**
 * Fades one logo of a [LogoAnimator] in (kind 1): the logo becomes opaque and runs the animation
 * [animationResId]; [endAction], when given, runs once that animation ends.
 */
class LogoFadeRunnable(
    val animator: LogoAnimator,
    val view: View,
    val animationResId: Int,
    val endAction: Runnable?,
    val kind: Int
) : Runnable {

    override fun run() {
        animator.animating = true
        val animation = AnimationUtils.loadAnimation(view.context, animationResId)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                endAction?.run()
            }
        })
        view.alpha = 1f
        view.startAnimation(animation)
    }
}
