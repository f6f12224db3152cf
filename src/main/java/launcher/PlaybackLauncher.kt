package launcher

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import navigation.ContentNavigator
import navigation.PlaybackRequest

/** Starts the playback that a deep link or voice command asks for on TV. */
object PlaybackLauncher {

    /**
     * Plays [content] in [controller]'s player over [browse]'s screens, at once and as asked by
     * the user; [live] tells whether it is a live item (logged with the request).
     */
    @JvmStatic
    fun launch(content: ContentData, browse: BrowseController, controller: TvControllerFragment, live: Boolean) {
        AppLogger.getInstance().debug("PlaybackLauncher", "launch ${content.id} (live: $live)")
        val request = PlaybackRequest(content)
        request.fromUser = true
        request.autoStart = true
        ContentNavigator.navigate(request, browse, controller)
    }
}
