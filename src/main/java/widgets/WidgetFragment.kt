package widgets

import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.datasources.ContentData

/**
 * A widget screen as app.dispatch.MultiTypeCallback kind 11 (its only user) reaches it: [refreshUI]
 * shows the given content, or none with null.
 */
class WidgetFragment : Fragment() {

    /** The content the widget shows; null for none. */
    var content: ContentData? = null
        private set

    fun refreshUI(content: ContentData?) {
        this.content = content
    }
}
