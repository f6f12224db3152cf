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
    Clips
}
