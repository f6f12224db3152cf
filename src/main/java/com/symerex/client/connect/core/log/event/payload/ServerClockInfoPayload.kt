/*
 * Snapshots a ServerClockInfo at construction into a Gson-serializable BaseEvent payload. The
 * numeric clock readings are converted to strings, so they serialize as JSON strings and stay
 * fixed once built. The NTP status and the context are copied as they are. equals compares all six
 * fields. hashCode combines them in declaration order with the usual multiply-by-31 scheme, so two
 * payloads built from identical readings compare equal and hash alike.
 */
package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent
import com.symerex.client.util.ServerClockInfo

class ServerClockInfoPayload(serverClockInfo: ServerClockInfo) : BaseEvent() {

    @SerializedName("ntp_time_received_epoch_ms")
    private val ntpTimeReceivedEpoch = serverClockInfo.ntpTimeReceived.toString()

    @SerializedName("local_system_time_epoch_ms")
    private val localSystemTimeEpoch = serverClockInfo.localSystemTime.toString()

    @SerializedName("local_system_time_epoch_msntpclient_invoked_ms")
    private val localSystemTimeAtNtpEpoch = serverClockInfo.localSystemTimeNtpRequest.toString()

    @SerializedName("local_system_time_last_msntpclient_status")
    private val lastNtpStatus = serverClockInfo.ntpRequestStatus

    @SerializedName("server_clock_calculated_ms")
    private val serverCalculatedEpoch = serverClockInfo.serverClockTime.toString()

    @SerializedName("context")
    private var serverClockInfoContext = serverClockInfo.context

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // When other is null, its javaClass is null, so this check fails and null returns false.
        if (javaClass != other?.javaClass) return false

        other as ServerClockInfoPayload

        if (ntpTimeReceivedEpoch != other.ntpTimeReceivedEpoch) return false

        if (localSystemTimeEpoch != other.localSystemTimeEpoch) return false

        if (localSystemTimeAtNtpEpoch != other.localSystemTimeAtNtpEpoch) return false

        if (lastNtpStatus != other.lastNtpStatus) return false

        if (serverCalculatedEpoch != other.serverCalculatedEpoch) return false

        if (serverClockInfoContext != other.serverClockInfoContext) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running result by 31 before adding the next hash, so field
        // order matters: swapping two differing values changes the result.
        var result = ntpTimeReceivedEpoch.hashCode()
        result = 31 * result + localSystemTimeEpoch.hashCode()
        result = 31 * result + localSystemTimeAtNtpEpoch.hashCode()
        result = 31 * result + lastNtpStatus.hashCode()
        result = 31 * result + serverCalculatedEpoch.hashCode()
        result = 31 * result + serverClockInfoContext.hashCode()
        return result
    }
}
