package app.ui.util

import android.content.Context
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.epg.AutoScroller
import media.tasks.DispatchRunnable

/**
 * A utility class for handling touch event scrolling and flinging animations.
 */
class TouchFlingHandler(private val context: Context, val view: View) {

    /**
     * These thresholds come from ViewConfiguration already scaled for screen density.
     */
    val touchSlop: Int
    val minFlingVelocity: Int
    val maxFlingVelocity: Int

    /**
     * The listener notified when the scroll state changes.
     */
    var stateListener: AutoScroller.ScrollController? = null
    var lastX = 0
    private var lastY = 0
    var activePointerId = 0
    var velocityTracker: VelocityTracker? = null
    private var state = 0
    private var pointerFlingEnd = -1
    val flingRunnable: FlingRunnable

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        flingRunnable = FlingRunnable()
    }

    /**
     * Change the current scroll state, notifying any listener and ending the fling animation if
     * necessary.
     */
    fun setScrollState(newState: Int) {
        // Re-setting the same state is a no-op, so the listener only sees real transitions.
        if (newState == state) {
            return
        }

        state = newState
        // The listener is notified before a running fling is stopped.
        stateListener?.onScrollStateChanged(newState)

        // Any state other than settling stops the running fling.
        if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
            // Both steps are needed. Removing the posted callback stops further frames, and
            // aborting stops the scroller's own animation.
            view.removeCallbacks(flingRunnable.callback)
            flingRunnable.scroller.abortAnimation()
        }
    }

    /**
     * Holds the scroller of a fling and the callback posted while it runs.
     */
    inner class FlingRunnable {

        val scroller: OverScroller = OverScroller(context, FlingInterpolator())
        val callback = DispatchRunnable(3, this, this@TouchFlingHandler)
        var lastFlingX = 0

        /** The handler this fling belongs to. */
        val outer: TouchFlingHandler
            get() = this@TouchFlingHandler
    }

    /** Where the current gesture went down (px); a drag starts once it moves past the touch slop from there. */
    var downX = 0
    var downY = 0

    /** The RecyclerView scroll state (idle, dragging or settling) that setScrollState sets. */
    val scrollState: Int
        get() = state
}
