package app.binders

import android.view.View
import android.widget.FrameLayout
import views.PlayerViewHolder

/**
 * A player session's view holder on a FrameLayout: the session puts its one VideoView into
 * [container].
 */
class FrameViewHolder(val container: FrameLayout?) : PlayerViewHolder {
    override val containerView: View?
        get() = container
}
