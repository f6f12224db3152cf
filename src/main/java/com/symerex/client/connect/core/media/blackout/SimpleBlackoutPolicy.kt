/*
 * Holds a list of blackout entries and renders a fixed description, whose time fields turn epoch
 * seconds into local date and time.
 */
package com.symerex.client.connect.core.media.blackout

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SimpleBlackoutPolicy {
    /**
     * The out projection lets callers read entries as BlackoutEntry but not add to them through
     * this reference.
     */
    val entries: MutableList<out BlackoutEntry> = mutableListOf()

    override fun toString(): String {
        // Convert epochSeconds to a readable local time
        val startFormatted = formatEpochToLocalDateTime(-1)
        val endFormatted = formatEpochToLocalDateTime(-1)

        return "SimpleBlackoutPolicy(" +
                "channelId='', alternateMediaId='${null}', " +
                "startTime=${-1}, endTime=${-1}," +
                "formattedStartTime='$startFormatted', formattedEndTime='$endFormatted')"
    }

    /**
     * Date takes milliseconds, hence the factor of 1000. A new SimpleDateFormat is built on each
     * call, so no formatter is shared across calls.
     */
    private fun formatEpochToLocalDateTime(epochSeconds: Long): String {
        val date = Date(epochSeconds * 1000L)
        val formatter: DateFormat = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault())
        formatter.timeZone = TimeZone.getDefault() // ensures correct local time
        return formatter.format(date)
    }
}
