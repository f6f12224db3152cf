package com.symerex.client.connect.core.epg

import java.util.LinkedList

/** One guide row: a channel and its programs in time order (placeholders where none are known). */
class ChannelInfo(@JvmField val channel: Channel, @JvmField val programs: LinkedList<EpgSeriesEntry>) {
    val channelId: String
        get() = channel.id ?: ""

    val channelNumber: Long
        get() = channel.channelNumber

    val title: String
        get() = channel.name
}
