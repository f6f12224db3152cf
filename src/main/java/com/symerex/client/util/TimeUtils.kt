/*
 * Gives the current time, rounds epoch seconds down to whole minutes, does day arithmetic and
 * formats dates. Every reading of "now" comes from the ServerClock singleton in milliseconds, and
 * now() turns it into epoch seconds by whole division. Most public methods are aliases that pass
 * straight through to a few core methods, so changing a core method changes all of its aliases.
 * Date formatting builds a new SimpleDateFormat on each call, using the default locale and time
 * zone unless one is passed in.
 */
package com.symerex.client.util

import android.os.SystemClock
import com.symerex.client.connect.core.util.TimeFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Current time (from ServerClock), rounding of epoch seconds to whole minutes, day arithmetic and date
 * formatting. "Seconds" and "millis" are epoch times unless named otherwise.
 */
object TimeUtils {

    /** Original air dates: MM/DD/YY. */
    const val DEFAULT_FORMAT = "MM/dd/yy"

    /**
     * Twelve-hour time with an AM/PM marker, for example "9:05 PM".
     */
    const val timeFormat = "h:mm a"

    /**
     * These pieces are joined by formatTime(Date, ...). MERIDIEM keeps its leading space, so
     * HOUR_12_TIME + MERIDIEM gives "h:mm a".
     */
    private const val HOUR_24_TIME = "H:mm"
    private const val HOUR_12_TIME = "h:mm"
    private const val MERIDIEM = " a"
    /**
     * The day length is fixed, so addDays and daysUntil ignore daylight-saving days of 23 or 25
     * hours.
     */
    private const val DAY_MILLIS = 86_400_000L
    private const val DAY_SECONDS = 86_400L

    // ---- now ----

    @JvmStatic
    fun currentTimeMillis(): Long = ServerClock.getInstance().currentTimeMillis()

    /**
     * This and the next few getters return currentTimeMillis() unchanged.
     */
    @JvmStatic
    fun nowMillis(): Long = currentTimeMillis()

    @JvmStatic
    fun getCurrentTimeMillis(): Long = currentTimeMillis()

    @JvmStatic
    fun currentTimestamp(): Long = currentTimeMillis()

    @JvmStatic
    fun getTimestamp(): Long = currentTimeMillis()

    /**
     * Whole division truncates, so 1700000000999 ms gives 1700000000 s.
     */
    @JvmStatic
    fun now(): Long = currentTimeMillis() / 1000L

    @JvmStatic
    fun getCurrentTime(): Long = now()

    @JvmStatic
    fun currentTime(): Long = now()

    @JvmStatic
    fun nowSeconds(): Long = now()

    @JvmStatic
    fun currentTimeSeconds(): Long = now()

    @JvmStatic
    fun currentTimeSecs(): Long = now()

    @JvmStatic
    fun currentTimeSec(): Long = now()

    @JvmStatic
    fun serverTime(): Long = now()

    @JvmStatic
    fun getCurrentDate(): Date = Date(currentTimeMillis())

    /** Milliseconds since boot, for measuring durations (unaffected by clock changes). */
    @JvmStatic
    fun elapsedTime(): Long = SystemClock.elapsedRealtime()

    // ---- rounding (epoch seconds, down to a whole number of minutes) ----

    @JvmStatic
    fun roundDownToMinutes(minutes: Int, seconds: Long): Long {
        // minutes must not be zero, because floorMod by a zero step throws ArithmeticException.
        val step = minutes * 60L
        // floorMod keeps the remainder non-negative, so times before the epoch also round toward
        // earlier times. With minutes 30, 4000 gives 3600 and -100 gives -1800.
        return seconds - Math.floorMod(seconds, step)
    }

    /**
     * Like all the aliases below, this rounds down, never to the nearest step.
     */
    @JvmStatic
    fun roundToMinutes(minutes: Int, seconds: Long): Long = roundDownToMinutes(minutes, seconds)

    @JvmStatic
    fun roundTo(minutes: Int, seconds: Long): Long = roundDownToMinutes(minutes, seconds)

    @JvmStatic
    fun roundTime(minutes: Int, seconds: Long): Long = roundDownToMinutes(minutes, seconds)

    @JvmStatic
    fun calculateStart(minutes: Int, seconds: Long): Long = roundDownToMinutes(minutes, seconds)

    @JvmStatic
    fun roundToHalfHour(seconds: Long): Long = roundDownToMinutes(30, seconds)

    /** Now, rounded down to [minutes]. */
    @JvmStatic
    fun currentTimeRounded(minutes: Int): Long = roundDownToMinutes(minutes, now())

    /**
     * Aliases of currentTimeRounded, which rounds now() in seconds.
     */
    @JvmStatic
    fun roundedCurrentTime(minutes: Int): Long = currentTimeRounded(minutes)

    @JvmStatic
    fun roundedTime(minutes: Int): Long = currentTimeRounded(minutes)

    @JvmStatic
    fun getSearchStartTime(minutes: Int): Long = currentTimeRounded(minutes)

    // ---- days ----

    @JvmStatic
    fun addDays(days: Int, seconds: Long): Long = seconds + days * DAY_SECONDS

    /** Whole days from now until [millis] (negative once it has passed). */
    @JvmStatic
    fun daysUntil(millis: Long): Long = (millis - currentTimeMillis()) / DAY_MILLIS

    /**
     * Division truncates toward zero, so 1.5 days left gives 1, and a time passed 12 hours ago
     * still gives 0.
     */
    @JvmStatic
    fun remainingDays(millis: Long): Long = daysUntil(millis)

    /** True once [lifetimeSeconds] have passed since [issuedSeconds]. */
    @JvmStatic
    fun isExpired(issuedSeconds: Long, lifetimeSeconds: Int): Boolean = issuedSeconds + lifetimeSeconds <= now()

    /**
     * Each Calendar's own time zone decides which day it falls on.
     */
    @JvmStatic
    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.ERA) == second.get(Calendar.ERA) &&
            first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /**
     * Uses the default time zone and locale.
     */
    @JvmStatic
    fun toCalendar(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    @JvmStatic
    fun getCalendar(millis: Long): Calendar = toCalendar(millis)

    @JvmStatic
    fun getTimezoneId(): String = TimeZone.getDefault().id

    @JvmStatic
    fun getTimezone(): String = getTimezoneId()

    // ---- formatting ----

    @JvmStatic
    fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * Only this overload overrides the zone; the others format in the default time zone.
     */
    @JvmStatic
    fun format(pattern: String, date: Date, timeZone: TimeZone): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = timeZone }.format(date)

    /**
     * Both argument orders are accepted and give the same text.
     */
    @JvmStatic
    fun format(millis: Long, pattern: String): String = format(pattern, Date(millis))

    @JvmStatic
    fun format(pattern: String, millis: Long): String = format(pattern, Date(millis))

    @JvmStatic
    fun formatMillis(millis: Long, pattern: String): String = format(pattern, Date(millis))

    @JvmStatic
    fun formatDate(pattern: String, date: Date): String = format(pattern, date)

    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = format(pattern, date)

    @JvmStatic
    fun formatLocalizedDate(pattern: String, date: Date, locale: Locale): String = SimpleDateFormat(pattern, locale).format(date)

    /** A playback position in milliseconds as "h:mm:ss", or "m:ss" under an hour. */
    @JvmStatic
    fun formatTime(positionMillis: Long): String {
        // Negative positions clamp to 0, and milliseconds are truncated: 3725500 ms becomes 3725
        // s, shown as "1:02:05".
        val total = Math.max(0L, positionMillis) / 1000L
        val hours = total / 3600L
        val minutes = total % 3600L / 60L
        val seconds = total % 60L
        return if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            // Under an hour, 65000 ms gives "1:05".
            String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    /**
     * Widens the Int position and formats it the same way.
     */
    @JvmStatic
    fun formatTime(positionMillis: Int): String = formatTime(positionMillis.toLong())

    /**
     * A time of day: "H:mm" in 24-hour mode, else "h:mm", followed by AM/PM when [withMeridiem] is set
     * (a range shows it once, after its end).
     */
    @JvmStatic
    fun formatTime(date: Date, withMeridiem: Boolean, is24Hour: Boolean, locale: Locale): String {
        // The 24-hour mode takes precedence, so it never shows AM/PM even when withMeridiem is
        // set.
        val pattern = when {
            is24Hour -> HOUR_24_TIME
            withMeridiem -> HOUR_12_TIME + MERIDIEM
            else -> HOUR_12_TIME
        }
        // The locale decides the AM/PM text.
        return SimpleDateFormat(pattern, locale).format(date)
    }

    /**
     * Uses the locale that formatter reports.
     */
    @JvmStatic
    fun formatTime(date: Date, withMeridiem: Boolean, is24Hour: Boolean, formatter: TimeFormatter): String =
        formatTime(date, withMeridiem, is24Hour, formatter.getLocale())

    /**
     * "start - end", both moved by [offsetMillis]; in 24-hour mode as "H:mm", else in [pattern].
     */
    @JvmStatic
    fun formatTimeRange(startMillis: Long, endMillis: Long, offsetMillis: Long, is24Hour: Boolean, pattern: String): String {
        // In 24-hour mode, pattern is ignored.
        val used = if (is24Hour) HOUR_24_TIME else pattern
        // The offset is added to both ends before formatting, in the default locale and time zone.
        return format(used, Date(startMillis + offsetMillis)) + " - " + format(used, Date(endMillis + offsetMillis))
    }
}
