/*
 * Renders a program's title and a one-line subtitle into a channel tile's item views. invoke casts
 * its untyped argument to ContentData, logs it, and for a non-null program sets the trimmed title
 * text. It then formats the subtitle as the year for movies, or as season, episode and title
 * otherwise. The subtitle is shown with a " - " prefix only when it is non-empty and differs from
 * the title ignoring case; otherwise it is hidden.
 */
package com.symerex.client.connect.tv.multiview

import android.view.View
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.util.StringUtils

/**
 * Observer callback that shows the updated program's title and metadata in the channel views.
 */
class OnProgramUpdated(private val controller: MultiviewChannelViewController) : (Any?) -> Unit {

    override fun invoke(contentData: Any?) {
        // A non-null argument of any other type throws ClassCastException here.
        val contentData = contentData as ContentData?
        val debugMsg = "OnProgramUpdated: $contentData"
        AppLogger.getInstance().debug("MultiviewChannelViewController", debugMsg)
        contentData?.let {
            // populate the views with the new data
            val title = ClientUtils.buildTitleText(contentData)
            with(controller.binding.itemBinding) {
                titleView.text = title.trim()

                // Null genres count as not a movie, so the episode template is used.
                val isMovie = contentData.genres()?.contains("movies") == true
                val str = if (isMovie) {
                    TemplateFormatter.format(contentData, "{year}")
                } else {
                    TemplateFormatter.format(
                        contentData,
                        "{season_and_episode} - {title}"
                    )
                }
                val hasMeta = StringUtils.isNotEmpty(str)

                if (hasMeta) {
                    // For example, title "News" and formatted text "news" match after lowercasing,
                    // so the subtitle is hidden rather than repeating the title.
                    if (str.lowercase() != title.lowercase()) {
                        subtitleView.text = " - $str"
                        subtitleView.visibility = View.VISIBLE
                    } else {
                        subtitleView.visibility = View.GONE
                    }
                } else {
                    subtitleView.visibility = View.GONE
                }
            }

        }
    }

}
