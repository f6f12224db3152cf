/*
 * Shows an inline player for `content` inside `container` when the observed view is attached to a
 * window. On detach, it resets the container and unregisters itself, so it covers only one attach
 * and detach cycle.
 */
package app.filter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.playback5.InlinePlayerHelper
import com.symerex.client.connect.core.epg.Channel

class AttachStateListener(
    val attachHandler: InlinePlayerHelper,
    val fragment: FragmentActivity?,
    val container: ViewGroup,
    val content: Channel
) : View.OnAttachStateChangeListener
{
    override fun onViewAttachedToWindow(v: View)
    {
        attachHandler.showInlinePlayer(fragment, container, content)
    }

    override fun onViewDetachedFromWindow(v: View)
    {
        attachHandler.resetViews(container)
        // After removal, a later reattach of the same view does not show the player again unless a
        // new listener is added.
        v.removeOnAttachStateChangeListener(this)
    }
}
