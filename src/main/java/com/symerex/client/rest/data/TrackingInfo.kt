/*
 * Groups tracking URL lists by event kind (click, view, error), read from snake_case JSON keys,
 * with each list empty by default.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class TrackingInfo(
    @SerializedName("click_events")
    var clickEventsUrls: List<String> = listOf(),
    @SerializedName("view_events")
    var viewEventsUrls: List<String> = listOf(),
    @SerializedName("error_events")
    var errorEventsUrls: List<String> = listOf()
)
