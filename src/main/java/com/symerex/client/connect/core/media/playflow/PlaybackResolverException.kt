package com.symerex.client.connect.core.media.playflow

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Playback of [content] could not be resolved to one playable item; [errorCode] says why. The
 * content mappers use 1 for a shared ref with no content, 9 for a single candidate that is not
 * available, 2 for several unavailable or ambiguous candidates, 5 for a catch-up whose recording
 * is in error, 7 for a program resolved through a successful result. The playback flows show the
 * error for the code instead of a generic error dialog.
 */
class PlaybackResolverException(val errorCode: Int, val content: ContentData?) :
    RuntimeException("Playback could not be resolved (code $errorCode)") {

    /** The text the playback flows show with the code. */
    val errorMessage: String
        get() = message ?: ""

    /** The code the TV flow re-sends the resolved request under (app.playback5.ActionDispatcher): [errorCode]. */
    fun uri(): Int = errorCode

    /** The content the request resolved to, as the TV flow re-sends it: [content]. */
    fun contentData(): ContentData = checkNotNull(content) { "No content resolved" }
}
