package com.symerex.client.connect.core.epg

/**
 * The time window (epoch seconds, [startTime] to [endTime]) the guide grid shows and asks program
 * data for; the guide screen moves it with its timeline.
 */
class ApiLoadingTimeframe {
    @JvmField
    var startTime: Long = 0

    @JvmField
    var endTime: Long = 0

    /** The window overlaps [from, to). */
    fun overlaps(from: Long, to: Long): Boolean = from < endTime && to > startTime
}
