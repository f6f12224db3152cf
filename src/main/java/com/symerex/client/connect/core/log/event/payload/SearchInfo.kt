package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** What the user last searched for, sent with the search events. */
class SearchInfo : BaseEvent() {
    @JvmField
    @SerializedName("search_value")
    var SearchValue: String? = null
}
