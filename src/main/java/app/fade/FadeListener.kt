/*
 * Connects one animation to an AlphaFader. It sets the in-progress state on start, then on end
 * records the final state, drops the animator, and runs and clears the queued callbacks.
 */
package app.fade

import android.animation.Animator

class FadeListener(
    val fader: AlphaFader,
    val startState: Int,
    val endState: Int
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        fader.state = startState
    }

    override fun onAnimationEnd(animation: Animator) {
        fader.state = endState
        fader.animator = null

        for (callback in fader.endActions) {
            callback()
        }
        fader.endActions.clear()
    }

    override fun onAnimationCancel(animation: Animator) {
        // A cancelled fade discards its callbacks without running them.
        fader.endActions.clear()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
