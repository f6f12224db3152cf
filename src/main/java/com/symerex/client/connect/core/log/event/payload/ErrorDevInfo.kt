package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** The type, name and message of the last error the app reported, sent with Error events. */
class ErrorDevInfo : BaseEvent() {
    @SerializedName("error_type")
    var errorType: String? = null

    @SerializedName("error_name")
    var errorName: String? = null

    @SerializedName("error_message")
    var errorMessage: String? = null

    fun update(type: String?, name: String?, message: String?) {
        errorType = type
        errorName = name
        errorMessage = message
    }
}
