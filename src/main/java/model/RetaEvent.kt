package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One analytics event as the RETA logger stores and publishes it: the payload built by the event's
 * EventPayload and the attributes that name it (event name, operator).
 */
@Serializable
data class RetaEvent(
    val payload: JsonObject,
    val attributes: Map<String, String>,
)
