package listeners

import android.view.View
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController

/**
 * Focus listener of a channel tile; [kind] says which: 0 is a multiview tile (its divider view),
 * whose controller gives the audio to the focused tile.
 */
class ChannelFocusListener(val target: Any, val kind: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> (target as MultiviewChannelViewController).onFocusChanged(hasFocus)
            else -> throw IllegalStateException("ChannelFocusListener kind $kind has no focus target")
        }
    }
}
