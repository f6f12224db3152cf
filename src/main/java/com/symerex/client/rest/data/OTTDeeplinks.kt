/*
 * Holds playback instructions keyed by string; the default map keeps insertion order.
 */
package com.symerex.client.rest.data

import java.util.LinkedHashMap

data class OTTDeeplinks(
    var deeplinks: Map<String, OTTPlaybackInstructions> = LinkedHashMap()
)
