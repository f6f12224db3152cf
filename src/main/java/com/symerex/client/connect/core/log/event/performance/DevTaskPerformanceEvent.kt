/*
 * Builds a dev task performance event. Its payload joins the logger's common info, one task's
 * timing snapshot and the task's name under task_name.
 */
package com.symerex.client.connect.core.log.event.performance

import app.performance.PerformanceTask
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Dev Task Performance
 */
internal class DevTaskPerformanceEvent(
        taskName: String,
        devTaskInfo: DevTaskInfo
) : RetaEvent("Dev Task Performance") {

    init {
        setRetaPayload {
            DevEventPayload.Builder(RetaEventEnum.DEV_TASK_PERFORMANCE)
                    .put(AppLogger.getInstance().devCommonInfo)
                    .put(devTaskInfo)
                    .put("task_name", taskName)
                    .buildRetaPayload()
        }
    }

    /**
     * Lets callers pass a raw PerformanceTask, which is wrapped in a DevTaskInfo so the timing
     * fields and duration are fixed at this point.
     */
    internal constructor(taskName: String, devTask: PerformanceTask) : this(taskName, DevTaskInfo(devTask))
}
