package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/**
 * Whether the parental-control PIN challenge is on screen, sent with the parental-control events
 * (app.dispatch4.ResultMapper kind 10 sets it before a profile's PIN is verified).
 */
class ParentalControlsInfo : BaseEvent() {
    @SerializedName("parental_controls_displayed")
    var isParentalControlsDisplayed: Boolean = false
}
