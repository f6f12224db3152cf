package com.dalvivel.clientsideadtracking.tracking.util

// Supplies the current wall-clock time in milliseconds
internal object MetadataCacheClock : () -> Long {
    /**
     * Wall-clock time is not monotonic and can jump when the device clock is changed.
     */
    override fun invoke() = System.currentTimeMillis()
}
