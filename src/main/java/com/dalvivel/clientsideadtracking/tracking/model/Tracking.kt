package com.dalvivel.clientsideadtracking.tracking.model

/**
 * One tracking event of an ad (its trackingEvents entry): which [event] it is, the beacon [urls] to
 * call when it is reached, when it starts on the timeline ([timestamp]) and how long it lasts
 * ([position], the action duration), and whether it has [fired].
 */
class Tracking {
    var event: Event = Event.UNKNOWN
    var urls: List<String> = emptyList()
    var timestamp: Long = 0L
    var position: Double = 0.0
    var fired: Boolean = false

    /** The beacon-sending events come first (the progress listener sends for ordinals 0..5). */
    enum class Event {
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        IMPRESSION,
        CLICK_TRACKING,
        CLICK_ABSTRACT_TYPE,
        UNKNOWN
    }
}
