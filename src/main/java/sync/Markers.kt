package sync

/**
 * Marker values of the segment list: [CLOSED] stands where a segment would be once the list is
 * closed (AppUtils.requireSegment rejects it).
 */
object Markers {
    @JvmField
    val CLOSED: Any = Any()
}
