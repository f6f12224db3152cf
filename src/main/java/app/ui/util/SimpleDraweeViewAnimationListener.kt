package app.ui.util

import android.view.animation.Animation
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView

/**
 * Animation listener that clears animation of simple drawee view when done.
 */
class SimpleDraweeViewAnimationListener(private val draweeView: AnimatedSimpleDraweeView) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Only the end callback acts, so a repeating animation keeps running until it ends.
        draweeView.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
