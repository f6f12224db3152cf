package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.ChannelData
import io.reactivex.rxjava3.functions.Function

/**
 * Second step of a region's channel load: a channel that the search answered without a region
 * gets the requested [region], so the store (which keeps channels by region) finds it again and
 * the comparison with the stored channels of the region sees it.
 */
class RegionErrorHandler(
    private val manager: EpgChannelManager,
    private val region: String
) : Function<MutableList<ChannelData>, MutableList<ChannelData>> {

    override fun apply(channels: MutableList<ChannelData>): MutableList<ChannelData> {
        for (channel in channels) {
            if (channel.region.isNullOrEmpty()) {
                channel.region = region
            }
        }
        return channels
    }
}
