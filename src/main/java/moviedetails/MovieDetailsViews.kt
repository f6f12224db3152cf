package moviedetails

import android.view.View
import android.widget.TextView

/** The views of the movie details page: its header row (title, description, play and lock). */
class MovieDetailsViews(val header: Header) {

    class Header(root: View) {
        val title: TextView = root.findViewById(com.symerex.client.connect.mobile.R.id.movie_detail_title_text)
        val titleDescription: TextView = root.findViewById(com.symerex.client.connect.mobile.R.id.movie_detail_description)
        val playButton: View = root.findViewById(com.symerex.client.connect.mobile.R.id.movie_detail_play)
        val lockedIcon: View = root.findViewById(com.symerex.client.connect.mobile.R.id.movie_detail_locked)
        val itemView: View = root
    }

    /** Shows [content]'s title in the header (app.browse.DeferredRunnable kind 3, the loaded movie, is its only caller). */
    fun bind(content: com.symerex.client.connect.core.datasources.ContentData?) {
        header.title.text = content?.title
    }
}
