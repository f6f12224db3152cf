package com.symerex.client.connect.core.log.event.payload

/**
 * One trick-play action (pause, rewind, fast-forward) of a playback, as GarveTixInfo sends it:
 * the action, when it happened, the playback positions it went from and to, and how long a pause lasted.
 */
class GarveTixData {
    var garveTixAction: String? = null
    var timeOfEvent: String? = null
    var actionStartPlaybackPos: String? = null
    var actionEndPlaybackPos: String? = null
    var pauseDuration: String? = null
}
