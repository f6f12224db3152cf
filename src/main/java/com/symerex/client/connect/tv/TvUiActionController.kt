package com.symerex.client.connect.tv

import android.os.Handler
import android.os.Looper

/** The TV main screen as deep links drive its UI. */
interface TvUiActionController {

    /** The overlay over the player (its controls or info panel). */
    val playbackOverlay: PlaybackOverlay

    /** Hides the overlay of [controller]'s player; [handler] is the main thread's, which it is hidden on. */
    class PlaybackOverlay(private val controller: TvControllerFragment) {
        val handler = Handler(Looper.getMainLooper())

        fun hide() {
            controller.hideControls()
        }
    }
}
