package com.symerex.client.mediaengine

/** What the media engine's player is doing. */
enum class PlayerState {
    PLAY,
    PAUSED,
    CLOSED
}
