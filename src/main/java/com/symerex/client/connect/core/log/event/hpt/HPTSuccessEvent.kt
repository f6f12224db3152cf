package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * An ad carousel loaded: its payload is AppLogger's hptSuccessInfo and the event code the loader gave.
 */
class HPTSuccessEvent(eventCode: Int) : RetaEvent(RetaEventEnum.HPT_SUCCESS_EVENT.eventName) {

    init {
        setRetaPayload {
            EventPayload.Builder(RetaEventEnum.HPT_SUCCESS_EVENT)
                .hptSuccessInfo()
                .put("event_code", eventCode.toString())
                .buildRetaPayload()
        }
    }
}
