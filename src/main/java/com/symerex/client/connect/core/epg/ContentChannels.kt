@file:JvmName("ContentChannels")

package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper

/**
 * The guide's [Channel] of an item: the channel itself for a channel item, else the channel its
 * program or recording airs on; null when the guide does not know it (see [ChannelLookup]).
 * Kotlin callers import it as `com.symerex.client.connect.core.epg.channel`.
 */
val ContentData.channel
    get() = ChannelLookup.channelOf(this)

/** The channel item of a guide channel: [ContentDataMapper.fromChannelData] of its channel data. */
fun ContentDataMapper.fromChannel(channel: Channel): ContentData = fromChannelData(channel.channelData)

/** The same as [fromChannel], under the name the channel number entry calls it by. */
fun ContentDataMapper.toContentData(channel: Channel): ContentData = fromChannel(channel)
