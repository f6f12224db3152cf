package com.symerex.client.connect.core.util

/**
 * A span of guide time for a search: it starts at [startTime] (s) and lasts [timeslice] seconds,
 * the start_time and timeslice parameters of the guide search (ContentRefUtils.createTimeWindow).
 */
class TimeWindow(val startTime: Long, val timeslice: Long)
