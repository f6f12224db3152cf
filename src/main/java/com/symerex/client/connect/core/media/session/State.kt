package com.symerex.client.connect.core.media.session

/**
 * Where a media session is in its life, from stopped through authorizing and starting to playing. The order is the
 * one PlaybackSession.playUri switches on: a request starts afresh when stopped or authorizing (0, 1) and restarts
 * the player while starting or playing (2, 4).
 */
enum class State {
    STOPPED,
    AUTHORIZING_PLAYBACK,
    STARTING_PLAYBACK,
    RESTARTING_PLAYBACK,
    PLAYING,
    STARTING,
    PAUSING,
    PAUSED
}
