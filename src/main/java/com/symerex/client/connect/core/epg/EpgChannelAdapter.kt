package com.symerex.client.connect.core.epg

/**
 * The guide's channel rows with each channel's program adapter made for the guide's time range.
 */
abstract class EpgChannelAdapter(@JvmField val contentView: EpgContentView) : BaseChannelAdapter() {

    override fun createRow(info: ChannelInfo): ChannelRow = ChannelRow(contentView, info)

    /** Told the id of a channel picked in the guide. */
    interface ChannelListener {
        fun onChannel(channelId: String?)
    }
}
