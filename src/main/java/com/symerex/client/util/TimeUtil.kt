package com.symerex.client.util

import com.symerex.client.connect.core.util.TimeFormatter

/**
 * Clock readings and short time texts. [now] is in epoch milliseconds; the "Seconds" readings in epoch
 * seconds.
 */
object TimeUtil {

    fun now(): Long = TimeUtils.currentTimeMillis()

    fun nowMillis(): Long = TimeUtils.currentTimeMillis()

    fun currentTimeMillis(): Long = TimeUtils.currentTimeMillis()

    fun nowInSeconds(): Long = TimeUtils.now()

    fun getCurrentTimeSeconds(): Long = TimeUtils.now()

    /** Now in seconds, rounded down to [minutes]. */
    fun roundedNowSeconds(minutes: Int): Long = TimeUtils.currentTimeRounded(minutes)

    /** The time in seconds [minutes] from now. */
    fun offsetFromNow(minutes: Int): Long = TimeUtils.now() + minutes * 60L

    /** [timeMillis] moved on by [minutes]. */
    fun shiftTime(minutes: Int, timeMillis: Long): Long = timeMillis + minutes * 60_000L

    fun format(timeMillis: Long, pattern: String): String = TimeUtils.format(timeMillis, pattern)

    /** The time of day of [timeMillis] in the device's time pattern. */
    fun formatTime(timeMillis: Long): String = TimeUtils.format(timeMillis, TimeFormatter.timePattern())

    /** "start - end" in the device's time pattern, both moved by [offsetMillis]. */
    fun formatTimeRange(offsetMillis: Long, startMillis: Long, endMillis: Long): String =
        TimeFormatter.formatTimeRange(startMillis + offsetMillis, endMillis + offsetMillis)
}
