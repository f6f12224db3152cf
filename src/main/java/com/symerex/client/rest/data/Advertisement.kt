package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * An ad placed in a carousel: its line item, what a click on it opens (a series, a video, channels or
 * a shared reference, per its call to action) and the URLs that track it.
 */
data class Advertisement(
    @SerializedName("line_item_id")
    var lineItemId: String = "",
    @SerializedName("call_to_action")
    var callToAction: String? = null,
    @SerializedName("series_metadata_root_id")
    var seriesMetadataRootId: String? = null,
    @SerializedName("external_provider_id")
    var externalProviderId: String? = null,
    @SerializedName("shared_ref_id")
    var sharedRefId: String? = null,
    var category: List<String>? = null,
    @SerializedName("channels")
    var adChannelsData: List<ChannelData>? = null,
    @SerializedName("series")
    var adSeriesData: SeriesData? = null,
    @SerializedName("vod")
    var adVodData: VideoOnDemandData? = null,
    @SerializedName("tracking_info")
    var trackingInfo: TrackingInfo? = null
)
