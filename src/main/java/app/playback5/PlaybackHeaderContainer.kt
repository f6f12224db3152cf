package app.playback5

import android.view.ViewGroup

/**
 * Both getters may return null, so callers must handle an absent container or controller.
 */
interface PlaybackHeaderContainer {
    val container: ViewGroup
    val controls: InlinePlayerHelper

    /** Where the preview plays ([container]). */
    fun getViewGroup(): ViewGroup = container

    /** The inline player of the preview ([controls]). */
    fun getPlaybackController(): InlinePlayerHelper = controls

    /** The preview's inline player, as the details rows read its playback state ([controls]). */
    val presenterState: InlinePlayerHelper
        get() = controls
}
