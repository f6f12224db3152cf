package com.symerex.client.connect.core.epg

/**
 * The time window (epoch seconds, [startTime] to [endTime]) the guide grid starts with; the guide
 * screen sets it from its timeline when its view is made.
 */
class ApiLoadingTimeframe {
    @JvmField
    var startTime: Long = 0

    @JvmField
    var endTime: Long = 0
}
