package app.ui.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One focusable row per recent query. Whoever changes [items] calls notifyDataSetChanged.
 */
class RecentSearchesAdapter : RecyclerView.Adapter<RecentSearchesAdapter.QueryHolder>() {

    /** The queries shown, newest first. */
    val items = ArrayList<String>()

    class QueryHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueryHolder {
        val label = TextView(parent.context)
        label.isFocusable = true
        return QueryHolder(label)
    }

    override fun onBindViewHolder(holder: QueryHolder, position: Int) {
        holder.label.text = items[position]
    }

    override fun getItemCount(): Int = items.size

    /** Told of the query the user picks from the list (alert.ActionClickListener kind 12). */
    var listener: QueryListener = QueryListener { }

    fun interface QueryListener {
        fun onQueryClicked(query: String)
    }
}
