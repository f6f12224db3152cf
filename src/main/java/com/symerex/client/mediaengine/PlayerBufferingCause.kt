package com.symerex.client.mediaengine

/**
 * Why the player is buffering. The player keeps its current cause (BasePlayer.bufferingCause) and
 * the media session sends it with a BUFFERING playback state in the "BUFFERING_CAUSE" extra; a
 * state without one reads as a new session.
 */
enum class PlayerBufferingCause {
    NEW_SESSION
}
