/*
 * Builds the event logged when a third-party app launch is clicked. It carries the visible screen,
 * the target package id and the app's display name.
 */
package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Third Party App Launch Click
 */
internal class ThirdPartyAppLaunchClickEvent(screenName: String, packageId: String, displayName: String) : RetaEvent(RetaEventEnum.THIRD_PARTY_APP_LAUNCH_CLICK.eventName) {

    init {
        setRetaPayload {
            // The caller's three values go in first, then the builder appends its own display
            // content and app launch sections before the payload is built.
            EventPayload.Builder(RetaEventEnum.THIRD_PARTY_APP_LAUNCH_CLICK)
                    .put("visible_screen", screenName)
                    .put("package_id", packageId)
                    .put("display_name", displayName)
                    .displayContentInfo()
                    .appLaunchInfo()
                    .buildRetaPayload()
        }
    }

}
