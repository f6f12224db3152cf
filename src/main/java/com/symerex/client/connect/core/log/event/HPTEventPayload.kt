package com.symerex.client.connect.core.log.event

import kotlinx.serialization.json.JsonObject

/**
 * The payload of the HPT (ad tile) events: the event's definition with the tile's common info and the
 * event's own parts, plus AppLogger's hptInfo (the carousel and when its screen was entered).
 */
class HPTEventPayload {

    inner class Builder(ree: RetaEventEnum) {
        private val builder = EventPayload.Builder(ree).put(com.symerex.client.connect.core.log.AppLogger.getInstance().hptInfo)

        fun put(data: Any): Builder {
            builder.put(data)
            return this
        }

        fun put(key: String, value: String): Builder {
            builder.put(key, value)
            return this
        }

        fun buildRetaPayload(): JsonObject = builder.buildRetaPayload()
    }
}
