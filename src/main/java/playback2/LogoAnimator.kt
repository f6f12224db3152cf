/*
 * Animates three logo images found in a container. Showing fades them in one after another at 200
 * ms steps, using a right-entering fade when compact is set, and hiding fades the whole container
 * out. The animating flag is shared with FadeAnimationListener, which sets it when a fade starts;
 * while it is true, the container fade-out is skipped so it doesn't cut into a logo sequence.
 */
package playback2

import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.anim.LogoFadeRunnable
import app.dispatch2.ActionRunnable
import com.symerex.client.connect.mobile.R

class LogoAnimator(private val container: ViewGroup, private val compact: Boolean) {
    val logoViews: Triple<ImageView, ImageView, ImageView>
    var animating: Boolean = false

    init {
        logoViews = Triple(
                container.findViewById(R.id.logo1),
                container.findViewById(R.id.logo2),
                container.findViewById(R.id.logo3)
        )
    }

    fun setVisibleAnimated(visible: Boolean) {
        if (visible) {
            if (compact) {
                animateLogos(R.anim.fade_in_right)
            } else {
                animateLogos(R.anim.fade_in)
            }
        } else {
            // only aniamte visible logo if logos are not animating
            if (!animating) {
                val fadeOut = AnimationUtils.loadAnimation(container.context, R.anim.fade_out)
                container.startAnimation(fadeOut)
            }
        }
    }

    fun clearAnimations() {
        for (v in logoViews.toList()) {
            v.clearAnimation()
        }
        container.clearAnimation()
    }

    private fun animateLogos(animationResId: Int) {
        for (v in logoViews.toList()) {
            // All three are dimmed first, so each logo sits at 0.1 until its own delayed fade
            // starts.
            v.alpha = 0.1f
        }

        // The start times are 0, 200 and 400 ms for the first, second and third logo, which gives
        // a cascade rather than one simultaneous fade.
        val delay1 = 0L
        val delay2 = 200L
        val delay3 = 400L
        logoViews.first.postDelayed(LogoFadeRunnable(this, logoViews.first, animationResId, null, 1), delay1)
        logoViews.second.postDelayed(LogoFadeRunnable(this, logoViews.second, animationResId, null, 1), delay2)
        // Only the third logo, the last one to start, carries an end action.
        logoViews.third.postDelayed(
                LogoFadeRunnable(
                        this,
                        logoViews.third,
                        animationResId,
                        ActionRunnable(this, 22),
                        1),
                delay3
        )
    }
}
