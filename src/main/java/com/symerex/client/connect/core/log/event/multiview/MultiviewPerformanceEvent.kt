/*
 * Wraps a MultiviewPlayerInfo snapshot in a multiview performance event, building the payload with
 * DevEventPayload rather than EventPayload.
 */
package com.symerex.client.connect.core.log.event.multiview

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class MultiviewPerformanceEvent(multivewPlayerInfo: MultiviewPlayerInfo):
    RetaEvent(RetaEventEnum.MULTIVIEW_PERFORMANCE_EVENT.eventName){

    init {
        setRetaPayload {
            // The whole info object is put into the payload, so its serialized field names become
            // the reported keys.
            DevEventPayload.Builder(RetaEventEnum.MULTIVIEW_PERFORMANCE_EVENT)
                .put(multivewPlayerInfo)
                .buildRetaPayload()
        }
    }

}
