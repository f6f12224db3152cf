/*
 * Binds a content item into a card row. createViewHolder inflates the card layout and wraps it in
 * ContentViewHolder, which caches the card's subviews, and bind casts the holder it receives back
 * to that type. bind fills the badge, poster, title, subtitle and time from the item and its
 * program data. It also wires a tap on the container to an ActionClickListener that carries the
 * converter passed to the constructor.
 */
package app.epg.filter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binders.ItemBinder
import app.binders.CardBinder as BindingHost
import app.ui.handlers.ActionClickListener
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.util.StringUtils

class ContentCardBinder(listener: EPGFilterListFragment.ContentDataConverter) : ItemBinder {

    /**
     * The converter handed to every ActionClickListener this binder creates; it is assigned once,
     * in the init block.
     */
    val listener: EPGFilterListFragment.ContentDataConverter

    /**
     * Looks up each subview once, when the holder is created, so repeated binds on a recycled row
     * do not repeat the findViewById calls.
     */
    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val posterImage: ImageView = itemView.findViewById(2131427635)
        val badgeView: ImageView = itemView.findViewById(2131427578)
        val titleView: TextView = itemView.findViewById(2131428708)
        val subtitleView: TextView = itemView.findViewById(2131428547)
        val timeView: TextView = itemView.findViewById(2131427441)
        val container: LinearLayout = itemView.findViewById(2131428094)

    }

    /**
     * data must be a ContentData and holder a ContentViewHolder; a null or any other type makes
     * the casts throw before anything is bound.
     */
    override fun bind(data: Any?, holder: RecyclerView.ViewHolder?, activity: Activity?, host: BindingHost?) {
        val content = data as ContentData
        val viewHolder = holder as ContentViewHolder
        // GONE rather than INVISIBLE, so a card without a badge does not reserve space for it.
        viewHolder.badgeView.setVisibility(if (content.hasBadge()) View.VISIBLE else View.GONE)
        val program = content.programData
        // When the item has no program data, the poster, title, subtitle and time keep whatever an
        // earlier bind of this recycled holder set; only the badge and the click listener are
        // refreshed.
        program?.let {
            // With an image URL the builder is given the content to load from; without one it
            // loads with only the image type set and no content.
            if (StringUtils.isNotEmpty(content.imageUrl)) {
                FrescoImage.Builder(viewHolder.posterImage).apply {
                    setContent(content)
                    setImageType(2)
                    load()
                }
            } else {
                FrescoImage.Builder(viewHolder.posterImage).apply {
                    setImageType(2)
                    load()
                }
            }
            val title: String
            // Items whose category contains "movies" show the program's own name, and all others
            // show the series name.
            if (program.category.contains("movies")) {
                title = program.name
            } else {
                title = program.series_name
            }
            viewHolder.titleView.text = title
            // TemplateFormatter fills the braced placeholders from the content, keeping the
            // literal " - " between the two parts.
            viewHolder.subtitleView.text = TemplateFormatter.format(content, "{season_and_episode} - {title}")
            viewHolder.timeView.text = TemplateFormatter.format(content, "{channel_name} - {time}")
        }
        // Set outside the let block, so a card is clickable even without program data; each bind
        // replaces the listener left by the holder's previous item.
        viewHolder.container.setOnClickListener(ActionClickListener(1, listener, content))
    }

    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent?.context).inflate(2131624114, parent, false)
        return ContentViewHolder(view)
    }

    override val `viewType`: Int
        get() = throw NullPointerException()

    override fun hasStableId(): Boolean {
        return false
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder?) {}
    override fun onViewRecycled(holder: RecyclerView.ViewHolder?) {}
    init {
        this.listener = listener
    }
}
