package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.functions.Function

/**
 * First step of a region's channel load: the channels that the guide search for [region] found
 * (the channel of each hit; hits of other kinds are skipped).
 */
class RegionChannelFetch(
    private val manager: EpgChannelManager,
    private val region: String
) : Function<SearchDetailsResponse, MutableList<ChannelData>> {

    override fun apply(response: SearchDetailsResponse): MutableList<ChannelData> {
        val channels = response.hits.orEmpty().mapNotNullTo(ArrayList()) { it.result?.channel }
        EpgChannelManager.logMessage("Channel search for region: $region found ${channels.size} of ${response.total}")
        return channels
    }
}
