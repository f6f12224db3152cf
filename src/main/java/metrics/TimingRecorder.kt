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

    /** [values] under the name the first-screen step of the start (StartupSupplier) reads them by. */
    @JvmField
    val second: MutableMap<String, Long> = values

    /** The value stored under [name]; 0 when none is. */
    fun getStoredLong(name: String): Long = values[name] ?: 0L

    /**
     * How long the step [name] took: from its "<name>_start" stamp (or, without one, from the
     * process start) to its own stamp; 0 while either stamp is missing.
     */
    fun getDurationMillis(name: String): Long {
        val end = values[name] ?: return 0L
        val start = values[name + "_start"] ?: values["process_start"] ?: return 0L
        return end - start
    }
}
