package rows

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import modules.EpisodeListLoader
import modules.ItemPresenter

/**
 * A row of episodes on the tablet's series/episode details page: its title (empty for the
 * playable episodes, e.g. "Upcoming" for the others) over a sideways list of episode cards.
 */
class EpisodeRowPresenter : ItemPresenter {

    /** The row's item: its title and the episodes it lists. */
    class ContentRequestTag(val type: Int) {
        var title: String? = null
        var loader: EpisodeListLoader? = null
    }

    class EpisodeRowViewHolder(root: LinearLayout, val titleView: TextView, val listView: RecyclerView) :
            RecyclerView.ViewHolder(root)

    override fun getItemViewType(): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val context = parent.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val titleView = TextView(context)
        val listView = RecyclerView(context)
        listView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        root.addView(titleView)
        root.addView(listView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return EpisodeRowViewHolder(root, titleView, listView)
    }

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder?) {
        val row = item as ContentRequestTag
        holder as EpisodeRowViewHolder
        holder.titleView.text = row.title
        holder.listView.adapter = row.loader?.adapter
    }

    companion object {
        const val VIEW_TYPE = 0x60
    }
}
