/*
 * Maps one navigator entry to at most one content item by treating the entry's name as a channel
 * id in the EPG repository. When a channel is found, a single item is built from it. It is used as
 * a flatMap function, so entries that yield nothing simply drop out of the stream.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.NavigatorEntry

/**
 * Converts navigator entries into [ContentData] objects, suitable for the content APIs. Only
 * entries that are currently in the EPG can be converted.
 */
object EpgChannelLookup : io.reactivex.rxjava3.functions.Function<NavigatorEntry, io.reactivex.rxjava3.core.Observable<ContentData>> {
    override fun apply(entry: NavigatorEntry): io.reactivex.rxjava3.core.Observable<ContentData> {
        return if (entry.name.isNotEmpty()) {
            val id = entry.name
            val channel = AppManager.dependencies.epgRepository.getChannel(id)
            if (channel != null) {
                io.reactivex.rxjava3.core.Observable.just(ContentDataMapper.fromChannel(channel))
            } else {
                AppLogger.getInstance().warn("ChannelSearchByFacetsDataSource", "Channel id {} is not part of EPG.", entry.name)
                // An id missing from the EPG, like an empty name below, yields an empty observable
                // rather than an error, so the stream goes on and only a warning is logged.
                io.reactivex.rxjava3.core.Observable.empty()
            }
        } else {
            AppLogger.getInstance().warn("ChannelSearchByFacetsDataSource", "Entry is invalid")
            io.reactivex.rxjava3.core.Observable.empty()
        }
    }
}
