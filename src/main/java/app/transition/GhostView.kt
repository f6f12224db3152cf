package app.transition

import android.view.View
import android.view.ViewGroup

/**
 * A stand-in drawing of a view in its parent's overlay while a transition moves the real view
 * (the platform's android.view.GhostView behind it, see TaggedDispatcher).
 */
interface GhostView {
    /** Shows or hides the ghost. */
    fun setVisibility(visibility: Int)

    /** The [view] being drawn by the ghost was attached to [viewGroup] during the transition. */
    fun onChildAttached(viewGroup: ViewGroup?, view: View?)
}
