package com.symerex.client.connect.core.log.event.session

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * One heartbeat of a running session, sent on each tick of a [heartbeat.HeartbeatTimer] with the
 * timer's interval in seconds (a heartbeat event carries no custom dimensions).
 */
class HeartbeatEvent(interval: Long) : RetaEvent("Heartbeat") {

    init {
        setRetaPayload {
            EventPayload.Builder(RetaEventEnum.HEARTBEAT)
                .put("heartbeat_interval", interval.toString())
                .buildRetaPayload()
        }
    }
}
