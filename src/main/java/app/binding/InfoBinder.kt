package app.binding

import android.view.View
import app.series.EpisodeContent
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter

/**
 * Shows an episode in the views of a TV episode info row ([InfoViews]): [bindCommon] the texts,
 * [bind] what changes as the episode is watched or recorded.
 */
class InfoBinder {

    /**
     * The watch progress (the saved position against the duration; hidden before the episode was
     * started) and the status icon, shown while a recording of the episode is scheduled.
     */
    fun bind(vh: InfoViews, content: EpisodeContent) {
        val episode = content.episode
        val durationMs = (episode?.getDuration() ?: 0L) * 1000L
        val positionMs = if (episode != null) ClientUtils.getPlaybackPosition(episode.id) * 1000L else 0L   // the recents' position is in seconds
        if (durationMs > 0L && positionMs > 0L) {
            vh.progressBar.max = 100
            vh.progressBar.progress = (positionMs * 100L / durationMs).coerceAtMost(100L).toInt()
            vh.progressBar.visibility = View.VISIBLE
        } else {
            vh.progressBar.visibility = View.GONE
        }
        val scheduled = episode != null && RecordingUtils.hasScheduledRecording(episode)
        vh.statusIcon.visibility = if (scheduled) View.VISIBLE else View.GONE
    }

    companion object {
        /** The title, the season and episode line, the description and the duration. */
        @JvmStatic
        fun bindCommon(vh: InfoViews, content: EpisodeContent) {
            val episode = content.episode ?: return
            vh.titleView.text = episode.getTitle()
            vh.subtitleView?.text = TemplateFormatter.format(episode, "{season_and_episode}")
            vh.descriptionView.text = TemplateFormatter.format(episode, "{description}")
            vh.durationView?.text = TemplateFormatter.format(episode, "{duration}")
        }
    }
}
