package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.rest.data.SearchHitDetails
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Pairs a channel search's hits with the guide's channel list (GuideSearchDataSource, its only
 * user): each hit whose channel is in the list becomes that channel's item, in hit order; hits
 * of channels the guide does not hold are left out.
 */
object ChannelHitsZipper : BiFunction<Any, List<Channel>, List<ContentData>> {
    override fun apply(hits: Any, channels: List<Channel>): List<ContentData> {
        val byId = channels.associateBy { it.channelData.id }
        return (hits as List<*>).mapNotNull { hit ->
            (hit as? SearchHitDetails)?.result?.channel?.id?.let { byId[it] }
        }.map { ContentDataMapper.fromChannel(it) }
    }
}
