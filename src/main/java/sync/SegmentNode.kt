package sync

/**
 * One segment of a segment list, numbered by [id]; a slot that holds either a segment or
 * [Markers.CLOSED] is read through AppUtils.requireSegment.
 */
abstract class SegmentNode<S : SegmentNode<S>>(@JvmField val id: Long)
