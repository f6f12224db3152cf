/*
 * Keeps a two-entry map of JSON primitives for logged-in and zipcode context. Both entries are
 * seeded with the string "false" and overwritten by the setters, so the values are always JSON
 * strings, never booleans.
 */
package com.symerex.client.connect.core.log.event.payload

import com.symerex.client.connect.core.log.BaseEvent
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class RetaContextInfo : BaseEvent() {
    private var map: MutableMap<String, JsonElement> = mutableMapOf(
        "loggedIn" to  JsonPrimitive("false"),
        "zipcode" to JsonPrimitive("false")
    )
    fun setLogInContext(loggedInContext: String) {
        map["loggedIn"] = JsonPrimitive(loggedInContext)
    }

    fun setZipCodeContext(zipcodeContext: String) {
        map["zipcode"] = JsonPrimitive(zipcodeContext)
    }
}
