/*
 * Listens to FilterPanel's exit animation and acts only when it ends. If the panel has a host, the
 * overlay layout is told to show with the filter button's id. The filter container is then set to
 * GONE, finishing the hide that `FilterPanel.hide(true)` began.
 */
package app.filter

import android.view.View
import android.view.animation.Animation
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

class FilterAnimationListener(
    val filterPanel: FilterPanel
) : Animation.AnimationListener
{
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation)
    {
        filterPanel.host?.let { dispatcher ->
            val layout2 = dispatcher.payload as TransitionOverlayLayout
            layout2.show(false, layout2.buttonFilter.id)
        }
        // This runs whether or not a host is set, so the container is always removed from layout
        // once the exit animation ends.
        filterPanel.filterContainer.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
