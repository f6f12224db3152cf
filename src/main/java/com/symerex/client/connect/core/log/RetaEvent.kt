/*
 * Holds one analytics event's name and optional details, and builds its JSON payload only while
 * RETA reporting is enabled.
 */
package com.symerex.client.connect.core.log

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.EventTypeAttributes
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import kotlinx.serialization.json.JsonObject

/**
 * Holds a reta event's name, attributes and payload
 */
open class RetaEvent(val eventName: String) {
    var eventTypeAttributes: EventTypeAttributes? = null
        private set
    var payload: EventPayload? = null
        private set
    var retaEventPayload: JsonObject? = null
        private set

    fun isDirectRequest(): Boolean {
        return StringUtils.isNotEmpty(payload?.directRequestPayload)
    }

    fun setRetaPayload(payloadFactory: () -> JsonObject?) {
        // The factory is called only when reporting is on, so building the payload costs nothing
        // otherwise; a call made while reporting is off leaves any earlier payload in place.
        if (ClientUtils.isRetaReportingEnabled()) {
            retaEventPayload = payloadFactory.invoke()
        }
    }
}
