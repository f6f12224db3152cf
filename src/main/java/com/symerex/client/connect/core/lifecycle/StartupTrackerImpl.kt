package com.symerex.client.connect.core.lifecycle

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps, for each phase, the time since boot at which it ended; a phase that ends again keeps its
 * first end.
 */
class StartupTrackerImpl : StartupTracker {
    val endTimes: MutableMap<String, Long> = ConcurrentHashMap()

    override fun end(phase: String) {
        endTimes.putIfAbsent(phase, SystemClock.elapsedRealtime())
    }
}
