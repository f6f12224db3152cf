package com.symerex.client.connect.tv.multiview.viewmodel

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Predicate

/** Keeps the recently watched items that are channels, with an id. */
object ChannelFilter : Predicate<ContentData> {
    override fun test(item: ContentData): Boolean {
        return item.type == ContentData.Type.CHANNEL && !item.id.isNullOrEmpty()
    }
}
