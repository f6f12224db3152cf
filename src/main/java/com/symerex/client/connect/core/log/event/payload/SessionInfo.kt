package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent
import java.util.UUID

/** The app session every event belongs to: a new id each time the app process starts. */
class SessionInfo : BaseEvent() {
    @JvmField
    @SerializedName("session_id")
    var SessionId: String = UUID.randomUUID().toString()

    @JvmField
    @SerializedName("session_start_timestamp")
    var SessionStartTimestamp: String = System.currentTimeMillis().toString()
}
