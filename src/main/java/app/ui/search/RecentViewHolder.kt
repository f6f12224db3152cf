package app.ui.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the TV search screen that shows the recent searches ([recentManager]'s list) under their
 * header: [recentsView] lists them, [recentsHeader] titles them. SearchHeaderHolder extends it and says
 * when the row is shown ([refresh]); app.dispatch2.ActionRunnable kind 20 hides the keyboard from it.
 */
abstract class RecentViewHolder(view: View, val recentManager: RecentManager) : RecyclerView.ViewHolder(view) {

    val recentsView: RecyclerView = view.findViewById(R.id.recent_search_list)
    val recentsHeader: View = view.findViewById(R.id.recent_searches_header)

    /** The query typed now. */
    var query = ""
        private set

    /** True while nothing is typed. */
    val isSearchEmpty: Boolean
        get() = query.isEmpty()

    open fun onQueryChanged(query: String) {
        this.query = query
    }

    /** Shows the recent searches as they are now, with their header; both are hidden when there are none. */
    fun updateRecents() {
        if (recentsView.adapter !== recentManager.listAdapter) {
            recentsView.adapter = recentManager.listAdapter
        }
        recentManager.listAdapter.notifyDataSetChanged()
        val visibility = if (recentManager.listAdapter.items.isEmpty()) View.GONE else View.VISIBLE
        recentsView.visibility = visibility
        recentsHeader.visibility = visibility
    }

    /** Shows or hides the row for the search's state now. */
    abstract fun refresh()
}
