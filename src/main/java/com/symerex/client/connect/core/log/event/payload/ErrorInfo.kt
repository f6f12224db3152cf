package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** The code of the last error the app reported, sent with Error events. */
class ErrorInfo : BaseEvent() {
    @JvmField
    @SerializedName("error_code_system")
    var ErrorCodeSystem: String? = null
}
