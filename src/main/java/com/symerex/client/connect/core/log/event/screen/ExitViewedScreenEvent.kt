/*
 * Builds the exit-viewed-screen event, recording which screen was left and which instance of it,
 * along with the device's managed flag.
 */
package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Exit Viewed Screen
 */
internal class ExitViewedScreenEvent(screenName: String, screenInstanceId:String) : RetaEvent(RetaEventEnum.EXIT_VIEWED_SCREEN.eventName) {

    init {
        setRetaPayload {
            // The managed-device flag is not passed in by the caller; it is read from the logger's
            // shared common payload device info when the block runs.
            EventPayload.Builder(RetaEventEnum.EXIT_VIEWED_SCREEN)
                    .put("screen_name", screenName)
                    .put("is_managed_device", AppLogger.getInstance().commonPayload.deviceInfo.IS_MANAGED_DEVICE)
                    .put("screen_instance_id", screenInstanceId)
                    .buildRetaPayload()
        }
    }

}
