package com.symerex.client.connect.core.media.constants

/**
 * A playback session's kind: which player it runs in (the main one, picture-in-picture, a multiview
 * tile, a recents preview) or what it plays (linear TV, video on demand, catch-up, clips).
 */
enum class MediaSessionType {
    MAIN,
    PIP,
    MULTIVIEW,
    RECENT,
    Linear,
    VOD,
    Catchup,
    Clips;

    /** A preview played in place in a screen (not the main, PIP or multiview player). */
    fun isInline(): Boolean = this != MAIN && this != PIP && this != MULTIVIEW

    /** Drawn over another player or over the screen, so its surface goes on the media-overlay layer. */
    fun isOverlay(): Boolean = this != MAIN

    /** Any session beside the main player (PIP, multiview, previews); NielsenMediaTracker tracks only the main one. */
    fun isAuxiliary(): Boolean = this != MAIN
}
