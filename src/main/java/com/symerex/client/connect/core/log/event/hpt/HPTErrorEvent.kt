/*
 * Builds the HPT error log event under HPT_ERROR_EVENT by filling the Builder of a fresh
 * HPTEventPayload with the common tile info, then the error details from HPTErrorInfo, then the
 * failing url.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.HPTEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class HPTErrorEvent(urls: String, hptErrorInfo: HPTErrorInfo, hptCommonInfo: HPTCommonInfo) : RetaEvent(RetaEventEnum.HPT_ERROR_EVENT.eventName) {


    init {
        setRetaPayload {
            HPTEventPayload().Builder(RetaEventEnum.HPT_ERROR_EVENT)
                    .put(hptCommonInfo)
                    .put(hptErrorInfo)
                    .put("url", urls)
                    .buildRetaPayload()
        }
    }
}
