/*
 * Logs an ID3 tag event, taking its name from ID3TAG_EVENT and wrapping the caller's tag payload
 * string in an event payload.
 */
package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class ID3TagEvent(payload: String) : RetaEvent(RetaEventEnum.ID3TAG_EVENT.eventName) {

    init {
        setRetaPayload {
            // The payload string is attached unchanged under json_string, next to display content
            // info, media stats and media content info.
            EventPayload.Builder(RetaEventEnum.ID3TAG_EVENT)
                .displayContentInfo()
                .mediaStats()
                .mediaContentInfo()
                .put("json_string", payload)
                .buildRetaPayload()
        }
    }
}
