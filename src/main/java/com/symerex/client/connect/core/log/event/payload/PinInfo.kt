package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** The last PIN entry and parental-control change, sent with the PIN and parental-control events. */
class PinInfo : BaseEvent() {
    @JvmField
    @SerializedName("pin_successful")
    var PinSuccessful: String? = null

    @JvmField
    @SerializedName("pin_validation_reason")
    var PinValidationReason: String? = null

    @JvmField
    @SerializedName("parental_control_current_state")
    var ParentalControlCurrentState: String? = null

    @JvmField
    @SerializedName("parental_control_previous_state")
    var ParentalControlPreviousState: String? = null
}
