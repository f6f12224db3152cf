package models

import com.symerex.client.connect.core.datasources.ContentData

/** An episode shown on a card (core.epg.ClickHandler's "load another episode" click): the episode's content. */
class EpisodeItemModel(private val content: ContentData) {
    fun toContentData(): ContentData = content
}
