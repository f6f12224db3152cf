package animation

import android.animation.ValueAnimator
import android.view.View

/** The view animations' callbacks (app.dispatch4.Handlers is the only implementer). */
object ViewAnimations {
    /** Told each frame of an animator that moves [view]; it applies the animated value. */
    fun interface UpdateListener {
        fun updateTranslation(animator: ValueAnimator, view: View)
    }
}
