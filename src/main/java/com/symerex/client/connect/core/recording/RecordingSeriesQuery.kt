package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.ondemand.SearchRequest

/**
 * Filters of the guide search queries for programs in a time window (catch-up, series
 * recordings): each is one numeric query parameter.
 */
object RecordingSeriesQuery {

    /** Sets the filter [key] (e.g. start_time, timeslice) of [request] to [value]. */
    @JvmStatic
    fun addFilter(request: SearchRequest, key: String, value: Long) {
        request.addParam(key, value.toString(), false)
    }
}
