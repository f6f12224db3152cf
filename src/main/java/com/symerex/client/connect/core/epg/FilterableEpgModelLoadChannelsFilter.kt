/*
 * Filters the channel list that a filterable guide model loads, as a function applied to that
 * list. The steps run in a fixed order: favourites first, then a region step guarded by a flag,
 * then purchasability. Each step replaces the list with a new one that keeps the input order.
 */
package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import t7.ContentPredicates
import app.di2.AppComponent
internal class FilterableEpgModelLoadChannelsFilter(
  private val shouldFilterByFavorites: Boolean,
  private val filterableEpgModel: FilterableEpgModel,
  private val purchaseCheckRequired: Boolean) : Function1<Any?, Any?> {

  private val shouldFilterByDma = false

  override fun invoke(p1: Any?): Any? {
    // The input must be a list of channel entries; anything else fails the cast.
    var channels = p1 as List<ChannelEntry>
    if (shouldFilterByFavorites) {
      // Only channels whose id is among the favourites manager's ids are kept.
      val favoriteChannelIds = AppManager.dependencies.getFavoritesManager().favoriteChannelIds
      val favoriteChannels = ArrayList<ChannelEntry>()
      for (channel in channels) {
        if (favoriteChannelIds.contains(channel.channelId())) {
          favoriteChannels.add(channel)
        }
      }
      channels = favoriteChannels
    }
    if (shouldFilterByDma) {
      val regions = filterableEpgModel.epgDmaManager.getRegionsForMode()
      val dmaChannels = ArrayList<ChannelEntry>()
      for (channel in channels) {
        if (regions.contains(channel.contentData.id)) {
          dmaChannels.add(channel)
        }
      }
      channels = dmaChannels
    }
    // Each channel's content data is mapped before the purchasable predicate tests it; channels
    // that fail are dropped.
    if (purchaseCheckRequired) {
      val result = ArrayList<ChannelEntry>()
      for (channel in channels) {
        if (ContentPredicates.isPurchasable(ContentDataMapper.fromContentData(channel.contentData))) {
          result.add(channel)
        }
      }
      channels = result
    }

    return channels
  }
}
