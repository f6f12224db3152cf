package app.playflow

import android.content.Context
import app.error.ErrorDialog
import app.screens.ContentSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.BrowseController

/**
 * Sends a TV playback request that its resolver could not turn into one playable item back to the
 * screens: the [source] opens the content's details, where its offerings can be picked, and the
 * resolver's code is shown over them.
 */
class PlaybackRequestSender {
    /** The screen source the content opens in; the details open only when it is the TV browse controller. */
    var source: ContentSource? = null

    /** Opens [content] in the source and shows why it could not be played, with [errorCode]. */
    fun send(context: Context, errorCode: Int, content: ContentData) {
        (source as? BrowseController)?.openContent(content, null)
        ErrorDialog.Builder("Playback resolution failed with code $errorCode")
            .setCode(errorCode.toString())
            .show(context)
    }
}
