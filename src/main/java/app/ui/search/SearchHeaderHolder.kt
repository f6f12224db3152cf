/*
 * Header row of the search list, built on RecentViewHolder. It hides the keyboard and status views
 * once on creation. On Fire TV it toggles the recents list as the query changes. refresh shows or
 * hides the whole header depending on whether the search is empty and active.
 */
package app.ui.search

import android.view.View
import androidx.leanback.widget.SpeechOrbView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.DeviceType

class SearchHeaderHolder(view: View, recentManager: RecentManager) : RecentViewHolder(view, recentManager) {
    val orbView: SpeechOrbView = view.findViewById<View>(R.id.speech_orb) as SpeechOrbView

    init {
        itemView.findViewById<View>(R.id.search_loo_keyboard).visibility = View.INVISIBLE
        itemView.findViewById<View>(R.id.search_status_message).visibility = View.INVISIBLE
    }

    override fun onQueryChanged(query: String) {
        super.onQueryChanged(query)
        // Only on Fire TV: if recents are showing, the list is hidden but its header stays;
        // otherwise the recents are rebuilt.
        if (AppManager.getDeviceType() === DeviceType.FIRE_TV) {
            if (recentsView.visibility == View.VISIBLE) {
                recentsView.visibility = View.INVISIBLE
                recentsHeader.visibility = View.VISIBLE
            } else {
                updateRecents()
            }
        }
    }

    override fun refresh() {
        // An empty search hides the header but still rebuilds recents when the adapter holds at
        // least one item.
        if (isSearchEmpty) {
            itemView.visibility = View.GONE
            val count = recentManager.listAdapter.items.size
            if (count > 0) {
                updateRecents()
            }
        } else if (!AppManager.services.getSearchState().isActive()) {
            itemView.visibility = View.VISIBLE
            updateRecents()
        }
    }
}
