package app.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.ProfileDataStore
import app.ui.util.ClickDispatcher
import com.symerex.client.connect.core.AppManager

/**
 * The TV search screen's recent searches: a search field with a clear button over the active profile's recent
 * queries, newest first. The clear button (app.ui.util.ClickDispatcher kind 14) hides itself, clears the stored
 * recent searches and gives the search field focus again. [contentFragment] is the results pane beside it, whose
 * rows fragment app.lineup.ForwardingCallback hands out.
 */
class RecentFragment : Fragment(), ResultListener {

    /** The results pane, once the screen has one. */
    var contentFragment: Fragment? = null

    /** The views, while the screen has them. */
    var viewHolder: ViewHolder? = null

    override val host = RecentManager()

    private lateinit var store: ProfileDataStore

    val recentManager: RecentManager
        get() = host

    class ViewHolder(view: View) {
        val searchInput: EditText = view.findViewById(R.id.recent_search_input)
        val clearButton: View = view.findViewById(R.id.recent_search_clear)
        val recentsList: RecyclerView = view.findViewById(R.id.recent_search_list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = ProfileDataStore(
            AppManager.dependencies.getProfileManager(), AppManager.dependencies.getAppPreferences(), this
        )
        recentManager.storage = RecentManager.RecentSearchStore { store.clearRecentSearches() }
        show(store.getRecentSearches())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_recent_searches, container, false)
        val holder = ViewHolder(v)
        holder.recentsList.layoutManager = LinearLayoutManager(v.context)
        holder.recentsList.adapter = recentManager.listAdapter
        holder.clearButton.setOnClickListener(ClickDispatcher(this, 14))
        // A submitted query goes first in the profile's recent searches.
        holder.searchInput.setOnEditorActionListener { field, _, _ ->
            val query = field.text.toString().trim()
            if (query.isNotEmpty()) store.addRecentSearch(query)
            false
        }
        holder.clearButton.visibility = if (recentManager.listAdapter.items.isEmpty()) View.INVISIBLE else View.VISIBLE
        viewHolder = holder
        return v
    }

    override fun onDestroyView() {
        viewHolder = null
        super.onDestroyView()
    }

    override fun onRecentSearches(searches: List<String>) = show(searches)

    private fun show(searches: List<String>) {
        val adapter = recentManager.listAdapter
        adapter.items.clear()
        adapter.items.addAll(searches)
        adapter.notifyDataSetChanged()
        viewHolder?.clearButton?.visibility = if (searches.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
