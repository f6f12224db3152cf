/*
 * Records a click on an OTT content item, combining display content info and app launch info, and
 * adds the query id only when the caller supplies a non-empty one. The builder is assembled in
 * init, and the lambda passed to setRetaPayload just builds it.
 */
package com.symerex.client.connect.core.log.event.ott

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import com.symerex.client.util.StringUtils

/**
 * Created on each time when is a OTT content clicked.
 */
class OTTClickedEvent(pcdQueryID: String?) : RetaEvent("Clicked OTT Platform") {

    init {
        val builder = EventPayload.Builder(RetaEventEnum.CLICKED_OTT_PLATFORM)
                .displayContentInfo()
                .appLaunchInfo()
        // Null and empty query ids both skip the query_id key; the explicit null check smart-casts
        // pcdQueryID so it is used below without !!.
        if(pcdQueryID != null && StringUtils.isNotNullOrEmpty(pcdQueryID))
            builder.put("query_id", pcdQueryID)

        setRetaPayload {
            builder.buildRetaPayload()
        }
    }

}
