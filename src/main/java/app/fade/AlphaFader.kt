/*
 * Fades a view's alpha between 0 and a target value with an ObjectAnimator and tracks whether it
 * is shown, hidden or moving. A request in the same direction as the current state only queues its
 * callback, and if the view has already arrived, the queue runs at once. A FadeListener attached
 * to each animation updates the state and runs the queued callbacks when it ends.
 */
package app.fade

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

class AlphaFader(
    val view: View,
    val duration: Long,
    val targetAlpha: Float
) {
    /**
     * This holds the running animation and is null when the view is idle; FadeListener clears it
     * at the end.
     */
    var animator: ObjectAnimator? = null
    /**
     * These callbacks wait for the current fade to finish and are cleared when a new fade starts
     * or the running one is cancelled.
     */
    val endActions: CopyOnWriteArrayList<() -> Unit> = CopyOnWriteArrayList()

    // 2 = shown, 1 = fading in, -1 = fading out, -2 = hidden
    var state = 0

    /**
     * An alpha that is neither the target nor 0 leaves the state at 0, so the first fade in either
     * direction animates.
     */
    init {
        val visibility = view.alpha
        if (visibility == targetAlpha) {
            state = 2
        } else if (visibility == 0f) {
            state = -2
        }
    }

    /**
     * Uses full opacity as the target alpha.
     */
    constructor(view: ImageView, duration: Long) : this(
        view,
        duration,
        1.0f
    )

    fun fade(callback: (() -> Unit)?, visible: Boolean) {
        val endActions = endActions

        val startState: Int
        val endState: Int
        var property: Float
        val fading: Boolean
        if (visible) {
            fading = state == 1 || state == 2
            property = targetAlpha
            startState = 1
            endState = 2
        } else {
            fading = state == -1 || state == -2
            property = 0f
            startState = -1
            endState = -2
        }
        if (fading) {
            if (callback != null) {
                endActions += callback
            }
            // The view is already at rest in the requested direction, so every queued callback
            // runs now instead of waiting for an animation.
            if (state == 2 || state == -2) {
                for (action in endActions) {
                    action()
                }
                endActions.clear()
            }
            return
        }

        val view = view
        val from = view.alpha
        // The duration scales with the distance left to travel. For example, a 300 ms duration
        // from 0.4 to 1.0 gives 180 ms, and the fraction is dropped when converted to Long.
        val fadeDur = duration * abs(property - from)
        val previous = animator

        // Cancelling fires the old FadeListener's cancel callback, so callbacks of the interrupted
        // fade never run. The new callback is added only after the queue is cleared.
        previous?.cancel()

        this.animator = null
        endActions.clear()
        var listener =
            FadeListener(this, startState, endState)
        if (callback != null) {
            endActions += callback
        }
        val animator = ObjectAnimator.ofFloat(view, "alpha", from, property)

        animator.duration = fadeDur.toLong()
        animator.addListener(listener)
        animator.start()
        this.animator = animator
    }
}
