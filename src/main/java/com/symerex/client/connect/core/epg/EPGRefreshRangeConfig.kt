/*
 * Holds an EPG refresh window and batch age in hours, read by Gson. It converts them to seconds
 * and adds them to a given time.
 */
package com.symerex.client.connect.core.epg

import com.google.gson.annotations.SerializedName

internal data class EPGRefreshRangeConfig(
    @SerializedName("min") val minRange: Double,
    @SerializedName("max") val maxRange: Double,
    val batchMaxAge: Double
) {
    fun minRangeValueToEpoch(currentTime: Long): Long {
        // Converts hours to seconds and truncates toward zero: currentTime 1000 with minRange 1.5
        // gives 1000 + 5400 = 6400.
        return (currentTime + minRange * 3600).toLong()
    }

    fun maxRangeValueToEpochTime(currentTime: Long): Long {
        return (currentTime + maxRange * 3600).toLong()
    }

    /**
     * A batchMaxAge of 0.5 gives 1800 seconds.
     */
    fun batchMaxAgeInSec(): Long {
        return (batchMaxAge * 3600).toLong()
    }
}
