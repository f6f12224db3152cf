package sections

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import com.symerex.client.connect.core.datasources.ContentData
import modules.ItemPresenter
import modules.ModuleCallbacks

/**
 * Shows a [SeasonItemFactory] row: its title, then one line per item; tapping an item hands it to
 * the page (a [ModuleCallbacks]) as action 2, which opens its details. Its only user is
 * SeriesEpisodeDetailsActivity.onItemsLoaded (the series' other items).
 */
class ContentWrapper<T : ContentData> : ItemPresenter {

    class SectionViewHolder(val container: LinearLayout, val titleView: TextView) : RecyclerView.ViewHolder(container)

    override fun getItemViewType(): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val container = LinearLayout(parent.context)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val titleView = TextView(parent.context)
        container.addView(titleView)
        return SectionViewHolder(container, titleView)
    }

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder?) {
        val section = item as SeasonItemFactory
        val viewHolder = holder as SectionViewHolder
        viewHolder.titleView.text = section.title
        // Lines of an earlier bind go; the title stays first.
        viewHolder.container.removeViews(1, viewHolder.container.childCount - 1)
        for (content in section.items) {
            val line = TextView(viewHolder.container.context)
            line.text = content.title
            line.setOnClickListener { (activity as? ModuleCallbacks)?.onAction(ACTION_OPEN, content) }
            viewHolder.container.addView(line)
        }
    }

    companion object {
        const val VIEW_TYPE = 0x60
        const val ACTION_OPEN = 2
    }
}
