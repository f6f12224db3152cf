/*
 * Builds the HPT click log event: the Builder of a fresh HPTEventPayload, under HPT_CLICK_EVENT,
 * gets the shared HPTCommonInfo fields and then the clicked url string.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.HPTEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class HPTClickEvent(urls: String, hptCommonInfo: HPTCommonInfo) : RetaEvent(RetaEventEnum.HPT_CLICK_EVENT.eventName) {


    init {
        setRetaPayload {
            HPTEventPayload().Builder(RetaEventEnum.HPT_CLICK_EVENT)
                    .put(hptCommonInfo)
                    .put("url", urls)
                    .buildRetaPayload()
        }
    }


}
