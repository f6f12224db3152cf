package app.playback5

import android.view.ViewGroup

/**
 * Both getters may return null, so callers must handle an absent container or controller.
 */
interface PlaybackHeaderContainer {
    fun getContainer(): ViewGroup?
    fun getController(): InlinePlayerHelper?
}
