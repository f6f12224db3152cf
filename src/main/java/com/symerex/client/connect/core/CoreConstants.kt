package com.symerex.client.connect.core

/**
 * Constants of the core layer: the log tag its screens (deep link handling, playback details)
 * write their messages under.
 */
object CoreConstants {

    /** The log tag of the core layer's screens. */
    const val TAG = "ConnectCore"
}
