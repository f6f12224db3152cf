/*
 * Carries the parts of an intent as plain strings and string lists.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class OTTIntent(
    var action: String = "",
    var data: String = "",
    var category: List<String> = ArrayList(),
    var flags: List<String> = ArrayList(),
    var extras: List<OTTIntentExtra> = ArrayList(),
    @SerializedName("package") var packageName: String = "",
    var playerDownloadUrl: String = ""
)
