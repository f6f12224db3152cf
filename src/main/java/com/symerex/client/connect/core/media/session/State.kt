package com.symerex.client.connect.core.media.session

/** Where a media session is in its life, from stopped through authorizing and starting to playing. */
enum class State {
    STOPPED,
    AUTHORIZING_PLAYBACK,
    STARTING_PLAYBACK,
    RESTARTING_PLAYBACK,
    STARTING,
    PLAYING,
    PAUSING,
    PAUSED
}
