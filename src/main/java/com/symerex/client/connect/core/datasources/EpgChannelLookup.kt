package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.NavigatorEntry

/**
 * Converts navigator entries into [ContentData] objects, suitable for the content APIs. Only
 * entries that are currently in the EPG can be converted.
 */
object EpgChannelLookup : D9.o_2<NavigatorEntry, A9.u<ContentData>> {
    /**
     * Emits at most one item: the mapped channel when the entry name is a channel id in the EPG.
     * Otherwise it logs and completes empty, so flatMap callers just drop the entry.
     */
    override fun apply(entry: NavigatorEntry): A9.u<ContentData> {
        return if (entry.name.isNotEmpty()) {
            val id = entry.name
            val channel = AppManager.dependencies.epgRepository.getChannel(id)
            if (channel != null) {
                A9.u.just(ContentDataMapper.fromChannel(channel))
            } else {
                AppLogger.getInstance().warn("ChannelSearchByFacetsDataSource", "Channel id {} is not part of EPG.", entry.name)
                A9.u.empty()
            }
        } else {
            AppLogger.getInstance().warn("ChannelSearchByFacetsDataSource", "Entry is invalid")
            A9.u.empty()
        }
    }
}
