package search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.search.RecentSearchesAdapter

/**
 * The user's recent searches: a list of the queries, a text when there are none, and a progress
 * view while they load (core.profile.CallbackAdapter kind 11 fills [recentSearches] when they come).
 */
open class RecentSearchesFragment : Fragment() {

    val adapter = RecentSearchesAdapter()

    /** The queries shown (the adapter's list), newest first. */
    val recentSearches: MutableList<String>
        get() = adapter.items

    lateinit var recentList: RecyclerView
    lateinit var emptyView: TextView
    lateinit var progressView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        recentList = RecyclerView(context)
        recentList.layoutManager = LinearLayoutManager(context)
        recentList.adapter = adapter
        emptyView = TextView(context)
        progressView = ProgressBar(context)
        root.addView(recentList)
        root.addView(emptyView)
        root.addView(progressView)
        updateViews()
        return root
    }

    /** Shows the list when there are recent searches, else the empty view. */
    fun updateViews() {
        val empty = recentSearches.isEmpty()
        recentList.visibility = if (empty) View.GONE else View.VISIBLE
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }
}
