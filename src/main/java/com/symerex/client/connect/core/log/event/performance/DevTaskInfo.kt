/*
 * Copies a PerformanceTask's timing and descriptive fields into Gson-serialized properties. It
 * also derives a duration, which is -1 when the recorded times cannot give one.
 */
package com.symerex.client.connect.core.log.event.performance

import com.google.gson.annotations.SerializedName
import app.performance.PerformanceTask
import com.symerex.client.connect.core.log.BaseEvent

class DevTaskInfo(devTask: PerformanceTask) : BaseEvent() {

    @SerializedName("start_time_ms")
    private var startTimeMs: Long = devTask.startTime

    @SerializedName("end_time_ms")
    private var endTimeMs: Long = devTask.endTime

    @SerializedName("duration_ms")
    private var durationMs: Long = if (endTimeMs < startTimeMs || endTimeMs <= 0) -1L else endTimeMs - startTimeMs

    @SerializedName("context")
    private var context: String? = devTask.category

    /**
     * Recorded API loading
     */
    @SerializedName("api_load_time_ms")
    private var apiLoadingTime: Long = devTask.eventId

    /**
     * Recorded UI render
     */
    @SerializedName("render_time")
    private var uiRenderTime: String = devTask.metrics.toString()

    @SerializedName("screen_name")
    private var screenName: String? = devTask.details
}
