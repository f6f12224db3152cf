package com.symerex.client.connect.tv.multiview.viewmodel

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/** The channel ids of the recently watched channels, most recent first, each once. */
object ChannelMapper : Function<List<ContentData>, List<String>> {
    override fun apply(items: List<ContentData>): List<String> {
        return items.mapNotNull { it.id }.distinct()
    }
}
