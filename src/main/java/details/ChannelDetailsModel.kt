package details

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A channel on a details card (core.epg.ClickHandler's "load another channel" click): its content, if loaded, and
 * the flag that click hands on with it to the action listener.
 */
class ChannelDetailsModel(private val contentData: ContentData?, val extras: Boolean) {
    fun getContentData(): ContentData? = contentData
}
