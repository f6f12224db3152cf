/*
 * Builds the Info Module screen event. It counts as a screen view for the session and adds
 * display, referrer, filter, instance and screen-count data plus the screen title.
 */
package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Info Module
 */
internal class InfoModule(screenTitle: String) : RetaEvent(RetaEventEnum.INFOMODULE.eventName) {

    init {
        // Each run of this block increments the shared LifecycleTracker screen count before the
        // builder chain starts, so running it twice counts two screens.
        setRetaPayload {

            //increase sessionScreenCount
            LifecycleTracker.getInstance().sessionScreenCount++

            EventPayload.Builder(RetaEventEnum.INFOMODULE)
                .displayContentInfo()
                .referrerInfo()
                .filters()
                .screenInstanceId()
                .sessionScreenCount()
                .put("screen_title", screenTitle)
                .buildRetaPayload()
        }
    }

}
