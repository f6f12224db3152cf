/*
 * Pairs a start/end window, zeroed at construction, with a growable list of tracking states.
 */
package app.adtracking.model

class PlaybackTimeline {
    inner class TimeRange {
        var start: Long = 0
        var end: Long = 0
    }

    val window = TimeRange()
    val ranges = ArrayList<TrackingState>()

    init {
        window.start = 0
        window.end = 0
    }
}
