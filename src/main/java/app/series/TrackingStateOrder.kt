package app.series

import app.adtracking.model.TrackingState

/**
 * The order of ad-tracking states in [SortComparator] kind 3 (its only user): by the playback
 * position each state was taken at.
 */
val TrackingState.sortOrder: Long
    get() = position
