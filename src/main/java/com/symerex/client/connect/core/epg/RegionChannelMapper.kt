package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.ChannelData
import io.reactivex.rxjava3.functions.Consumer

/**
 * Told of the channel list a region's search gave (step 0 of the region load, the only one the
 * load uses): logs the count, before the list is compared with the stored one.
 */
class RegionChannelMapper(
    private val manager: EpgChannelManager,
    private val region: String,
    private val step: Int
) : Consumer<MutableList<ChannelData>> {

    override fun accept(channels: MutableList<ChannelData>) {
        EpgChannelManager.logMessage("Fetched ${channels.size} channels from the API for region: $region (step $step)")
    }
}
