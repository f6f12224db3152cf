/*
 * Builds the HMM DAI ads log event named by HMM_DAI_ADS_EVENT; its payload gets media content
 * info, then the fields of one HmmDaiAdInfo, then the service name.
 */
package com.symerex.client.connect.core.log.event.hmm

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class HmmDaiAdsEvent(hmmDaiAdInfo: HmmDaiAdInfo, serviceName: String) :
    RetaEvent(RetaEventEnum.HMM_DAI_ADS_EVENT.eventName) {
  init {
    setRetaPayload {
        EventPayload.Builder(RetaEventEnum.HMM_DAI_ADS_EVENT)
            .mediaContentInfo()
            .put(hmmDaiAdInfo)
            .put("service_name", serviceName)
            .buildRetaPayload()
    }
  }
}
