/*
 * Builds a dev startup performance event. Its payload combines the logger's shared common and
 * launch info with the given task and startup info, and is tagged DEV_STARTUP_PERFORMANCE.
 */
package com.symerex.client.connect.core.log.event.performance

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Dev Startup Performance
 */
internal class DevStartupPerformanceEvent(devTaskInfo: DevTaskInfo, devStartupInfo: DevStartupInfo) : RetaEvent("Dev Startup Performance") {

    init {
        // The payload is assembled inside the block given to setRetaPayload, so the AppLogger
        // values are read whenever that block runs.
        setRetaPayload {
            DevEventPayload.Builder(RetaEventEnum.DEV_STARTUP_PERFORMANCE)
                    .put(AppLogger.getInstance().devCommonInfo)
                    .put(AppLogger.getInstance().devLaunchInfo)
                    .put(devTaskInfo)
                    .put(devStartupInfo)
                    .buildRetaPayload()
        }
    }

}
