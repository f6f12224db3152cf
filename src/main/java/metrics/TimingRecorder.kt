package metrics

import android.os.SystemClock

/**
 * Named timings of the app's start, in milliseconds. [mark] stamps a name with the time since
 * boot; other values (wall-clock creation time, task durations) are put into [values] directly.
 */
class TimingRecorder(capacity: Int) {
    val values: MutableMap<String, Long> = java.util.concurrent.ConcurrentHashMap(capacity)

    /** Stamps [name] with the current time since boot, replacing an earlier stamp of that name. */
    fun mark(name: String) {
        values[name] = SystemClock.elapsedRealtime()
    }
}
