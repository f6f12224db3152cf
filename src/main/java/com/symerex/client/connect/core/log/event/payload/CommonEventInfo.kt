/*
 * Holds session-wide context strings that Gson serializes under snake_case keys as part of a
 * BaseEvent payload. Every field starts at a placeholder string, and all six fields take part in
 * equals and hashCode, so two instances with matching values compare equal and hash alike.
 */
package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent
import java.util.Objects

class CommonEventInfo : BaseEvent() {

    @SerializedName("region")
    private var region: String = "region"

    @SerializedName("platform_version")
    var platformVersion: String = "NA"

    @SerializedName("device_platform")
    var devicePlatform: String = "NA"

    @SerializedName("session_id")
    var sessionId: String = "NA"

    @SerializedName("in_home")
    var inHome: String = "NA"

    @SerializedName("ip_address")
    var ipAddress: String = "NA"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an exact class check rather than an instance check, so a subclass instance never
        // equals a CommonEventInfo, and null returns false.
        if (other == null || CommonEventInfo::class.java != other.javaClass) return false
        val that = other as CommonEventInfo
        return region == that.region &&
                sessionId == that.sessionId &&
                inHome == that.inHome &&
                platformVersion == that.platformVersion &&
                devicePlatform == that.devicePlatform &&
                ipAddress == that.ipAddress
    }

    override fun hashCode(): Int {
        return Objects.hash(region, platformVersion, devicePlatform, sessionId, inHome, ipAddress)
    }
}
