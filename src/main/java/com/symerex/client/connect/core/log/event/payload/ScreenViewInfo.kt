package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** The screen in view and the one before it, sent with every event. */
class ScreenViewInfo : BaseEvent() {
    @JvmField
    @SerializedName("screen_name")
    var ScreenName: String = "NA"

    @JvmField
    @SerializedName("previous_screen_name")
    var PreviousScreenName: String = "NA"

    fun updateScreenName(screenName: String?) {
        PreviousScreenName = ScreenName
        ScreenName = screenName ?: "NA"
    }
}
