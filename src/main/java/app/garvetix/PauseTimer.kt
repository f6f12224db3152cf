package app.garvetix

import com.symerex.client.util.TimeUtils

/**
 * Tracks open pause and seek intervals and appends their durations to [stats]
 * when they are flushed.
 */
class PauseTimer {

    /**
     * The stats record that closed pause and seek durations are added to.
     */
    var stats: PlaybackStats? = null

    /**
     * Timestamp at which the current pause began, or 0 if not paused.
     */
    var pauseStartTime: Long = 0L

    /**
     * Timestamp at which the current seek began, or 0 if not seeking.
     */
    var seekStartTime: Long = 0L

    /**
     * Closes any open pause or seek interval, adds its duration to [stats]
     * and clears its start marker. Does nothing if [stats] is null.
     */
    fun flushPendingTimes() {
        // With no stats record, open intervals stay open and their start markers are kept for a
        // later flush.
        val s = stats ?: return
        // A start of 0 marks no open interval. A pause started at 5000 and flushed at 8000 adds
        // 3000.
        if (pauseStartTime > 0) {
            s.pauseDurations.add(TimeUtils.elapsedTime() - pauseStartTime)
            pauseStartTime = 0L
        }
        if (seekStartTime > 0) {
            s.seekDurations.add(TimeUtils.elapsedTime() - seekStartTime)
            seekStartTime = 0L
        }
    }
}
