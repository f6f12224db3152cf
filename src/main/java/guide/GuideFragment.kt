package guide

import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgSelection

/**
 * The guide screen as app.dispatch.MultiTypeCallback kind 5 (its only user) drives it: each program
 * chosen in the guide is recorded as the last [selection], shown as [shownItem] and kept as the
 * [selectedItem].
 */
class GuideFragment : Fragment() {

    /** The last selection the guide reported; null before any. */
    var selection: EpgSelection? = null
        private set

    /** The program the screen shows; null before any. */
    var shownItem: ContentData? = null
        private set

    /** The program that has focus (or was last chosen); null before any. */
    var selectedItem: ContentData? = null

    fun onSelection(selection: EpgSelection) {
        this.selection = selection
    }

    fun showItem(item: ContentData?) {
        shownItem = item
    }
}
