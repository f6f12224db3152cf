package quickchange

import app.playback5.PlaybackHelper
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment

/**
 * A channel picked with a quick channel change before the TV main screen could play it: the
 * screen plays it on its next resume instead of the last channel.
 */
object QuickChangeHandler {

    @JvmField
    var pendingRequest: ContentData? = null

    @JvmStatic
    fun handle(request: ContentData, navigator: BrowseController, host: TvControllerFragment) {
        PlaybackHelper(navigator, host).playContent(request)
    }
}
