package com.symerex.client.connect.core.epg

import app.content.ContentAvailability
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper

/**
 * What EpgFragment.loadPrograms maps the guide's channel rows through, with whether the guide's state changed since
 * its last load (reload) and whether this is its first load (startup): the rows as the guide's state asks for them.
 * Only the favourites-only mode (EpgStateHolder.favoriteOnly, which the TV's favourites button sets only while the
 * profile has an offered favourite) filters: then the favourites whose channel is available are kept, in order.
 * Otherwise every channel is shown, on the first load and on later ones alike.
 */
class ChannelFilter<T, R>(
    @Suppress("UNUSED_PARAMETER") reload: Boolean,
    private val loader: FilteredEpgLoader,
    @Suppress("UNUSED_PARAMETER") startup: Boolean,
) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(channels: Any): Any {
        val channelList = channels as List<*>
        var filteredList: List<*>
        val favoritesOnly = loader.filterSettings.isFavoriteOnly
        if (favoritesOnly) {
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
        if (favoritesOnly) {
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
