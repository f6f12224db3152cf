package com.symerex.client.rest.data

/**
 * How to open one OTT provider's app: one deeplink instruction per media class and device type.
 */
data class OTTPlaybackInstructions(
    var playbackInstruction: List<OTTDeeplinkInstruction> = ArrayList()
)
