package search

import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import app.cymevan.CymeVanModule
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger

/**
 * The search results rows. A clicked item's row and index are stored before [onItemSelected];
 * items without media play inline through [inlineController].
 */
abstract class SearchResultsFragment : Fragment() {
    var selectedRow: ListRow? = null
    var selectedRowIndex = -1
    var inlineController: CymeVanModule? = null

    abstract val rowsAdapter: ArrayObjectAdapter

    abstract fun onItemSelected(item: ContentData, row: ListRow?, index: Int)

    companion object {
        @JvmStatic
        fun log(message: String) {
            AppLogger.getInstance().debug("SearchResultsFragment", message)
        }
    }
}
