package com.symerex.client.connect.core.media.blackout

import java.util.LinkedList

/**
 * The app's blackout manager (AppComponent.blackoutManagerProvider): it keeps the blackout
 * segments known for each channel; ClientUtils.isChannelBlackedOut reads them.
 */
class BlackoutHandler {
    val segmentCache = SegmentCache()

    /** Blackout segments by channel id, in the order they were stored. */
    class SegmentCache {
        val segmentsByChannel = LinkedHashMap<String, LinkedList<BlackoutEntry>>()
    }
}
