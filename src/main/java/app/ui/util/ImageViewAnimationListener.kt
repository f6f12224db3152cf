package app.ui.util

import android.view.animation.Animation
import com.symerex.client.connect.core.ui.AnimatedImageView

/**
 * Animation listener that clears image view animation on it's end.
 */
class ImageViewAnimationListener(private val imageView: AnimatedImageView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Only the end callback acts. A repeating animation stays attached through its repeats.
        imageView.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
