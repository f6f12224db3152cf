/*
 * Pairs a media class and a list of device types with the OTTIntent that opens the content.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class OTTDeeplinkInstruction(
    @SerializedName("media_class")
    var mediaClass: String = "",
    var deviceType: List<String> = ArrayList(),
    var intent: OTTIntent = OTTIntent()
)
