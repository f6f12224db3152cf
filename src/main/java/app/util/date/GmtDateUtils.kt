/*
 * Turns epoch milliseconds into a GmtDate, reading fields from a GMT calendar with the root
 * locale; a null timestamp uses the calendar's current time.
 */
package app.util.date

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object GmtDateUtils {

    val gmtZone = TimeZone.getTimeZone("GMT")

    fun fromTimestamp(timestamp: Long?): GmtDate {
        val calendar = Calendar.getInstance(gmtZone, Locale.ROOT)

        if (timestamp != null) {
            calendar.timeInMillis = timestamp
        }

        // The GMT zone has zero zone and DST offset, so the stored timestamp equals the calendar
        // millis.
        val offset = calendar[Calendar.ZONE_OFFSET] + calendar[Calendar.DST_OFFSET]
        // Calendar numbers Sunday as 1 through Saturday as 7; (d + 5) % 7 maps Monday (2) to 0 and
        // Sunday (1) to 6, matching WeekDay's Monday-first order. Calendar.MONTH is 0-based, like
        // Month's order.
        return app.util.date.GmtDate(
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.HOUR_OF_DAY),
            WeekDay.values()[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7],
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.DAY_OF_YEAR),
            Month.values()[calendar.get(Calendar.MONTH)],
            calendar.get(Calendar.YEAR),
            calendar.timeInMillis + offset
        )
    }
}
