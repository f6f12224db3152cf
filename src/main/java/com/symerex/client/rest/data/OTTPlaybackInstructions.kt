package com.symerex.client.rest.data

/**
 * How to open one OTT provider's app: one deeplink instruction per media class and device type.
 * Keyed by device type (OTTDeeplinkHandler), the same object carries that device's deeplink
 * template and launch intent per lineup type ("default" for the rest).
 */
data class OTTPlaybackInstructions(
    var playbackInstruction: List<OTTDeeplinkInstruction> = ArrayList(),
    var deeplinks: Map<String, String> = LinkedHashMap(),
    var intents: Map<String, OTTIntent> = LinkedHashMap()
)
