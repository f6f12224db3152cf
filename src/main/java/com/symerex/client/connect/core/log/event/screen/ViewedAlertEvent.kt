/*
 * Builds the Viewed Alert event. Construction records the screen name on the logger's screen
 * tracker, and the payload block increments the session screen count and adds display, referrer,
 * filter, instance and iteration data.
 */
package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Viewed Alert
 */
internal class ViewedAlertEvent(screenName: String, screenTitle: String? = null) : RetaEvent("Viewed Alert") {

    init {
        // This runs in init, outside the payload block, so the tracker changes as soon as the
        // event is constructed.
        AppLogger.getInstance().screenTracker.updateScreenName(screenName)
        setRetaPayload {

            //increase sessionScreenCount
            LifecycleTracker.getInstance().sessionScreenCount++

            val buffer = EventPayload.Builder(RetaEventEnum.VIEWED_ALERT)
                    .displayContentInfo()
                    .referrerInfo()
                    .filters()
                    .screenInstanceId()
                    .globalIterationCount()
                    .sessionScreenCount()

            // screen_title is added only when both strings are non-empty; a null or empty title,
            // such as the default null, leaves the key out.
            if (screenName.isNotEmpty() && !screenTitle.isNullOrEmpty()) {
                buffer.put("screen_title", screenTitle)
            }

            buffer.buildRetaPayload()
        }
    }

}
