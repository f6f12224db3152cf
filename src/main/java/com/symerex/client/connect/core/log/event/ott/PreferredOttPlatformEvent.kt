/*
 * Logs a change to the user's OTT platform preferences as a "Selected Ott Platform" event,
 * carrying app launch info along with the two provider lists passed in as strings.
 */
package com.symerex.client.connect.core.log.event.ott

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Created on each time when there is change in the OTT platform preferences
 */
class PreferredOttPlatformEvent(selectedProviderList:String,
                                selectedExternalProviderList:String ) : RetaEvent("Selected Ott Platform") {

    init {
        setRetaPayload {
            // Both lists are stored as given under selected_provider_list and
            // selected_external_provider_list; this class does no joining or checking, so an empty
            // string is sent as is.
            EventPayload.Builder(RetaEventEnum.SELECTED_OTT_PLATFORM)
                    .appLaunchInfo()
                    .put("selected_provider_list", selectedProviderList)
                    .put("selected_external_provider_list", selectedExternalProviderList)
                    .buildRetaPayload()
        }
    }
}
