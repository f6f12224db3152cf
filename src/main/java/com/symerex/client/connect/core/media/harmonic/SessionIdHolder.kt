package com.symerex.client.connect.core.media.harmonic

import java.util.UUID

/**
 * Holds a session identifier shared across the process.
 */
object SessionIdHolder {
    /**
     * Random UUID generated once when this holder is first loaded.
     */
    var sessionUuid = UUID.randomUUID().toString()

    /**
     * Session time marker, 0 until set.
     */
    var sessionTimestamp = 0L
}
