/*
 * Drives one logo's alpha around an animation run. At the start it makes the logo fully opaque and
 * sets the owner LogoAnimator's animating flag; at the end it dims the logo to 0.1 and runs the
 * optional end action.
 */
package playback2

import android.view.animation.Animation
import android.widget.ImageView

internal class FadeAnimationListener(private val imageView: ImageView, private val owner: LogoAnimator, private val endAction: Runnable?) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        imageView.alpha = 1f
        owner.animating = true
    }

    override fun onAnimationEnd(animation: Animation?) {
        imageView.alpha = 0.1f
        endAction?.run()
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
