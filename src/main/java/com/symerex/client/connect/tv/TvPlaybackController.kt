package com.symerex.client.connect.tv

/**
 * The TV player's controls as the shared callbacks reach them: a failed load is handed to
 * [handleError], and a dismissed playback alert resumes through [resume].
 */
interface TvPlaybackController {
    fun handleError()

    fun resume(playWhenReady: Boolean)
}
