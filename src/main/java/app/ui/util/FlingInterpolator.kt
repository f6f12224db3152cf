package app.ui.util

import android.view.animation.Interpolator

/**
 * The easing of a touch fling (TouchFlingHandler's OverScroller): a quintic ease-out, fast at the
 * start and slowing to a stop, as RecyclerView flings. 0 maps to 0 and 1 to 1.
 */
class FlingInterpolator : Interpolator {

    override fun getInterpolation(input: Float): Float {
        val t = input - 1.0f
        return t * t * t * t * t + 1.0f
    }
}
