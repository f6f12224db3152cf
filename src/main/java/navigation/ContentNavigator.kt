package navigation

import alert.ActionDispatcher
import android.app.Activity
import app.deeplink2.DeepLinkBuilder
import app.screens.ContentSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.ResumeCallback
import com.symerex.client.connect.tv.TvControllerFragment

/**
 * Plays what a click or deep link asks for. On TV a request plays in the controller's player over
 * the browse screens (the request's flags decide resume, restart and earlier failure, see
 * ActionDispatcher); on mobile a chosen program's page opens by its details link.
 */
object ContentNavigator {
    /** The request that waits for sign-in: a playback that failed for want of a login stores it here. */
    @JvmField
    var pendingRequest: PlaybackRequest? = null

    /**
     * Plays request on TV: browse is the screen source it plays over, controller the player host. A shared ref plays
     * its first asset that the current mode's filter lets through (MediaPlaybackHelper.getContentList; the playback
     * chain then checks its purchase), else it is handed on as it is.
     */
    @JvmStatic
    fun navigate(request: PlaybackRequest, browse: BrowseController?, controller: TvControllerFragment?) {
        val content = request.content
        val played = if (content.type == ContentData.Type.SHARED_REF) MediaPlaybackHelper.getContentList(content, false).firstOrNull() ?: content else content
        ActionDispatcher(request, controller, browse, 0).accept(played)
    }

    /** Plays content on TV; fromUser tells whether the user asked for it. */
    @JvmStatic
    fun navigate(content: ContentData, browse: BrowseController?, controller: TvControllerFragment?, fromUser: Boolean) {
        val request = PlaybackRequest(content)
        request.fromUser = fromUser
        navigate(request, browse, controller)
    }

    /** Same as [navigate]. */
    @JvmStatic
    fun play(request: PlaybackRequest, browse: BrowseController?, controller: TvControllerFragment?) {
        navigate(request, browse, controller)
    }

    /** Plays content on TV as a deep link asks; a replay plays the program from its start. */
    @JvmStatic
    fun playContent(content: ContentData, browse: BrowseController?, controller: TvControllerFragment?, isReplay: Boolean) {
        val request = PlaybackRequest(content)
        request.startFromBeginning = isReplay
        navigate(request, browse, controller)
    }

    /** Same as [navigate]. */
    @JvmStatic
    fun openRequest(request: PlaybackRequest, browse: BrowseController?, controller: TvControllerFragment?) {
        navigate(request, browse, controller)
    }

    /** Same as [navigate] for content. */
    @JvmStatic
    fun openContent(content: ContentData, browse: BrowseController?, controller: TvControllerFragment?, fromUser: Boolean) {
        navigate(content, browse, controller, fromUser)
    }

    /**
     * Same as [navigate] for content, with the screen source and the player host as the guide's
     * presenters hold them (the TV browse controller and controller fragment).
     */
    @JvmStatic
    fun open(content: ContentData, browse: ContentSource?, controller: ResumeCallback?, fromUser: Boolean) {
        navigate(content, browse as BrowseController?, controller as TvControllerFragment?, fromUser)
    }

    /** Opens the page of content of the user's choosing on mobile (a program that has not begun, or has ended). */
    @JvmStatic
    fun openContent(activity: Activity?, content: ContentData, callback: PlaybackFlow.PlaybackCallback?) {
        DeepLinkBuilder.openContent(activity ?: return, content, null)
    }
}
