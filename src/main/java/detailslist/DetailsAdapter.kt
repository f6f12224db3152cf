/*
 * Picks each row's layout from the class of its item, so only MovieContent entries get the header
 * holder and every other item gets a related-item row. onCreateViewHolder builds the holder for
 * that type and onBindViewHolder fills it, telling the two kinds apart by holder class. The
 * header's click listeners are set again on each bind and pass the item's content along with the
 * action code.
 */
package detailslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.series.MovieContent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.R
import moviedetails.MovieDetailsViews

/**
 * The rows of the phone's movie details page, over the page's own list: the movie's header
 * (MovieContent: title, description, play) and then one row per related item (ContentData).
 * The header reports 4 (show the full description) and 5 (play) to the listener.
 */
class DetailsAdapter<T>(val items: List<T>, val listener: DetailsItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class HeaderHolder(val views: MovieDetailsViews) : RecyclerView.ViewHolder(views.header.itemView)

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.movie_detail_title)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any item that is not MovieContent takes the related-item layout, whether or not it is
     * ContentData.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is MovieContent) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(MovieDetailsViews(MovieDetailsViews.Header(inflater.inflate(R.layout.item_movie_details_header, parent, false))))
        } else {
            ItemHolder(inflater.inflate(R.layout.item_movie_details_related, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is HeaderHolder) {
            val content = (item as MovieContent).content()
            val header = holder.views.header
            header.title.text = content?.title
            // The description falls back in order: the VOD's, then the program's, then the shared
            // reference's; with all three null the text is cleared.
            header.titleDescription.text = content?.vod?.description ?: content?.program?.description ?: content?.sharedRef?.description
            header.titleDescription.setOnClickListener { listener.onItemAction(ACTION_DESCRIPTION, content) }
            header.playButton.setOnClickListener { listener.onItemAction(ACTION_PLAY, content) }
        } else if (holder is ItemHolder) {
            // An item row whose item is not ContentData gets no title rather than failing the
            // cast.
            holder.title.text = (item as? ContentData)?.title
        }
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val ACTION_DESCRIPTION = 4
        const val ACTION_PLAY = 5
    }
}
