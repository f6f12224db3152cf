package app.rows

import android.view.View
import app.series.EpisodeContent
import com.symerex.client.util.StringUtils

/**
 * Fills a content row card ([ContentCardHolder]) from an episode. Its only user is
 * app.ui.handlers.ContentRowPresenter: [bind] for the card's texts, [bindRow] for the row's state.
 */
open class RowBinder {

    /** The card's texts from the episode's content: title, rating and length in minutes. */
    open fun bind(holder: ContentCardHolder, episode: EpisodeContent) {
        val content = episode.episode ?: return
        holder.title().text = StringUtils.nullToEmpty(content.displayTitle())
        holder.rating()?.text = StringUtils.nullToEmpty(content.contentRating)
        holder.duration()?.text = if (content.duration > 0) "${content.duration / 60} min" else ""
    }

    companion object {
        /** The row's state: the progress bar shows only for a watched recording, the badge only for a recorded episode. */
        @JvmStatic
        fun bindRow(holder: ContentCardHolder, episode: EpisodeContent) {
            val content = episode.episode
            holder.progress()?.visibility = if (content != null && content.isWatched) View.VISIBLE else View.GONE
            holder.badge()?.visibility = if (content != null && content.isRecorded) View.VISIBLE else View.GONE
        }
    }
}
