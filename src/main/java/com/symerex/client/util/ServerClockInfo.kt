package com.symerex.client.util

/**
 * Timing information of an NTP request and the local clock.
 */
data class ServerClockInfo(
    val ntpTimeReceived: Long,
    val localSystemTime: Long,
    val localSystemTimeNtpRequest: Long,
    val ntpRequestStatus: String?,
    val serverClockTime: Long,
    val context: String,
)
