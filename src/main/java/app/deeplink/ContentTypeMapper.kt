/*
 * Tags each ContentData with an integer category and wraps both in IndexedContent; the tag -1
 * marks items that match no category, and ValidTypeFilter rejects those.
 */
package app.deeplink

import io.reactivex.rxjava3.functions.Function as Function2
import app.series.RecordingAwareEpisodeSource.IndexedContent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.deeplink.DeeplinkHandler

class ContentTypeMapper(
    val deeplinkHandler: DeeplinkHandler
) : Function2<Any, Any> {

    override fun apply(a: Any): Any  {
        val data = (a as ContentData)
        // Checks run in order and the first match wins, so a vod-ref item that is also a series
        // item gets 1, not 2; only the refType comparison ignores case.
        val index: Int =
            if ("vod".equals(data.refType, ignoreCase = true)) 1
            else if (data.isSeriesItem()) 2
            else if (data.isEpisodeItem()) 3
            else if (data.type == ContentData.Type.PROGRAM && data.isAiringNow()) 4
            else -1
        return IndexedContent(index, data)
    }

}
