/*
 * GMT calendar fields for one instant plus its millisecond timestamp. Ordering uses the timestamp
 * alone, while equality and hashing use every field.
 */
package app.util.date

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay

class GmtDate(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,
    val dayOfWeek: WeekDay,
    val dayOfMonth: Int,
    val dayOfYear: Int,
    val month: Month,
    val year: Int,
    val timestamp: Long
) : Comparable<GmtDate> {

    companion object {
        init {
            GmtDateUtils.fromTimestamp(0)
        }
    }

    /**
     * Two dates with equal timestamps compare as 0 even if another field differs, whereas equals
     * would report them unequal.
     */
    override operator fun compareTo(other: GmtDate): Int = timestamp.compareTo(other.timestamp)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return (other is GmtDate &&
                seconds == other.seconds &&
                minutes == other.minutes &&
                hours == other.hours &&
                dayOfWeek == other.dayOfWeek &&
                dayOfMonth == other.dayOfMonth &&
                dayOfYear == other.dayOfYear &&
                month == other.month &&
                year == other.year &&
                timestamp == other.timestamp
                )
    }

    override fun hashCode(): Int {
        // Each field is folded in with the multiplier 31, so dates equal under equals always hash
        // alike.
        var result = seconds.hashCode() * 31 + minutes
        result = result * 31 + hours
        result = result * 31 + dayOfWeek.hashCode()
        result = result * 31 + dayOfMonth
        result = result * 31 + dayOfYear
        result = result * 31 + month.hashCode()
        result = result * 31 + year
        result = result * 31 + timestamp.hashCode()
        return result
    }

    override fun toString(): String =
        "GMTDate(seconds=$seconds, minutes=$minutes, hours=$hours, dayOfWeek=$dayOfWeek, dayOfMonth=$dayOfMonth, dayOfYear=$dayOfYear, month=$month, year=$year, timestamp=$timestamp)"
}
