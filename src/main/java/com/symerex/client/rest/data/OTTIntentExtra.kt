package com.symerex.client.rest.data

/**
 * One extra of an OTT app's launch intent: its key, its value as text, and the type the value is
 * put as ("int", "long", "boolean", "float"; anything else is a String).
 */
data class OTTIntentExtra(
    var key: String = "",
    var value: String = "",
    var valueType: String = ""
)
