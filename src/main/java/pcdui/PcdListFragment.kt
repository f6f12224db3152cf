package pcdui

import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.pcd.PcdDataList

/**
 * A PCD list screen that loads its items page by page; app.browse.CallbackDispatcher2 (its other
 * kinds) hands it each loaded page with the page's index.
 */
open class PcdListFragment : Fragment() {

    /** The items of the pages loaded so far, in page order. */
    val items = ArrayList<ContentData>()

    /** Page 0 starts the list afresh; a later page is appended. */
    open fun onDataLoaded(data: PcdDataList, page: Int) {
        if (page == 0) items.clear()
        items.addAll(data.items)
    }
}
