package views

import android.view.View

/** Holds the view a player session draws its video in. */
interface PlayerViewHolder {
    /** The view that holds the player's video view, null when there is none. */
    val containerView: View?
}
