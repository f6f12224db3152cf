package com.symerex.client.connect.core.media.session.authorization

import android.support.v4.media.session.MediaControllerCompat

/**
 * Provides the current media time of the session in seconds.
 *
 * @param mediaSessionController The controller of the media session
 */
internal class CurrentMediaTimeProvider(private val mediaSessionController: MediaControllerCompat)
    : () -> Any {
    /**
     * Integer division drops the remainder, so 2999 ms gives 2 seconds.
     */
    override fun invoke(): Long {
        // Milliseconds to seconds
        return mediaSessionController.playbackState.position / 1000
    }
}
