/*
 * Groups the separate payloads of one carousel entry, each read by Gson from the JSON key named in
 * its annotation.
 */
package com.symerex.client.rest.data

import com.symerex.client.connect.core.aggregator.rest.Tile
import com.google.gson.annotations.SerializedName
import com.symerex.client.rest.data.sharedref.SharedRef

data class Content(
    @SerializedName("program") var programData: ProgramData,
    @SerializedName("series") var seriesData: SeriesData,
    @SerializedName("vod") var vodData: VideoOnDemandData,
    @SerializedName("network") var network: NetworkData,
    @SerializedName("channel") var channelData: ChannelData,
    @SerializedName("sharedRef") var sharedRef: SharedRef,
    @SerializedName("tileItem") var tileItem: Tile,
    var advertisement: Advertisement?
)
