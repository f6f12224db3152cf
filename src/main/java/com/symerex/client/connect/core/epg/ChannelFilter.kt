package com.symerex.client.connect.core.epg

import app.content.ContentAvailability
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper

class ChannelFilter<T, R>(
    private val filterFavorite: Boolean,
    @Suppress("UNUSED_PARAMETER") loader: FilteredEpgLoader,
    private val filterAvailable: Boolean,
) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    /**
     * Applies the favorites filter first, then the availability filter, keeping the input order.
     * When neither filter is on, the input list itself is returned. Elements must be EpgRow.
     */
    override fun apply(channels: Any): Any {
        val channelList = channels as List<*>
        var filteredList: List<*>
        if (filterFavorite) {
            // Favorite ids are read once per call, so changes made during filtering are not seen.
            val favoriteChannels = AppManager.dependencies.getFavoritesManager().favoriteChannelIds
            val favorites = ArrayList<Any?>()
            for (p in channelList) {
                if (favoriteChannels.contains((p as ChannelInfo).channelId)) {
                    favorites.add(p)
                }
            }
            filteredList = favorites
        } else {
            filteredList = channelList
        }
        if (filterAvailable) {
            val available = ArrayList<Any?>()
            for (p in filteredList) {
                if (ContentAvailability.isAvailable(ContentDataMapper.fromChannel((p as ChannelInfo).channel))) {
                    available.add(p)
                }
            }
            filteredList = available
        }
        return filteredList
    }
}
