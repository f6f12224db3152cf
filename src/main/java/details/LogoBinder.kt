package details

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ContentLabels

/**
 * Shows the logo of a details card: the item's channel logo, else its network's logo; with
 * neither, the card shows the item's title in place of a logo.
 */
class LogoBinder(val context: Context) {

    /** Loads the logo of the item's channel; false for an item without a channel. */
    fun loadChannelLogo(view: ImageView, content: ContentData): Boolean {
        val channelId = content.getChannelId()
        if (channelId.isNullOrEmpty() || view !is SimpleDraweeView) {
            return false
        }
        ContentLabels.NetworkLabelResolver.loadChannelLogo(channelId, view, null, 0)
        return true
    }

    /** Loads the logo of the item's network; false when it has none. */
    fun loadNetworkLogo(view: ImageView, content: ContentData): Boolean {
        val url = ContentLabels.NetworkLabelResolver.getNetworkLogoUrl(content) ?: return false
        ContentLabels.resolveApply(url, view, null)
        return true
    }

    /** Shows the item's title in titleView and the container holding it (views a card lacks are skipped). */
    fun showFallback(titleView: TextView?, content: ContentData, container: View?) {
        titleView?.text = content.getTitle()
        titleView?.visibility = View.VISIBLE
        container?.visibility = View.VISIBLE
    }

    companion object {
        /** Whether view already holds a loaded logo (a drawee with its controller set). */
        @JvmStatic
        fun hasLogo(view: ImageView): Boolean = view is DraweeView<*> && view.hasController()
    }
}
