/*
 * Works out which DMA regions the guide and search use, and whether content can be shown in the
 * guide. Each region list starts with the national region. It then adds either the device
 * location's DMA or the active profile's region, depending on the mode or on whether a location
 * DMA exists. Availability checks go through the app-wide channel manager: content counts as
 * available when its channel is known, or when it names no channel.
 */
package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.location.LocationManager2
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import settings.AppSettings
import java.util.concurrent.ConcurrentHashMap

class EpgDmaManager(
  val locationProvider: LocationManager2,
  val profileManager: ProfileManager,
  val regionHelper: SharedPrefsManager) {

  /**
   * Decides the second entry that getRegionsForMode returns.
   */
  var mode = EpgDmaMode.Default
  var dmaEnabled: Boolean = false
  var dmaSwitch = EpgDmaSwitch.NONE

  enum class EpgDmaMode {
    Default,
    HomeLineUp,
    LocalLineUp
  }

  enum class EpgState {
    Active,
    BackStack,
    Inactive
  }

  enum class EpgDmaSwitch {
    NONE,
    IM_TO_OOM,
    OOM_TO_OOM,
    OOM_TO_IM
  }

  init {
    val viewedChannels = ArrayList<String?>()
  }

  val preferredUserRegions: ArrayList<String?>
    get() {
      val userRegions = ArrayList<String?>()
      userRegions.add(DMA_NATIONAL)
      // The settings DMA check runs before the location is read, so the read below always comes
      // after it.
      refreshLocation()
      val locationRegion = locationProvider.currentLocation.dma
      if (locationRegion == null || locationRegion.isEmpty()) {
        userRegions.add(profileManager.activeProfileRegion)
      } else {
        userRegions.add(locationRegion)
      }
      return userRegions
    }

  /**
   * Sorted CSV of the preferred regions, made by listToSortedCSV; each call reads the location
   * again.
   */
  fun getPreferredUserRegionsCsv(): String {
    return AccessibilityTextJoiner.listToSortedCSV(preferredUserRegions)
  }

  /**
   * Unlike preferredUserRegions, this has no fallback. LocalLineUp with no location DMA gives only
   * the national region, while Default and HomeLineUp always add the profile region.
   */
  fun getRegionsForMode(): ArrayList<String?> {
    val result = ArrayList<String?>()

    // National region is always filtered.
    result.add(DMA_NATIONAL)

    when (mode) {
      EpgDmaMode.Default, EpgDmaMode.HomeLineUp -> result.add(profileManager.activeProfileRegion)
      EpgDmaMode.LocalLineUp -> {
        val locationRegion = locationProvider.currentLocation.dma
        if (locationRegion != null && locationRegion.isNotEmpty()) {
          result.add(locationRegion)
        }
      }
    }

    return result
  }

  fun refreshLocation() {
    AppSettings.Dma.check()
  }

  /** The guide screen's state (EpgDmaLifecycleCallbacks and MainActivity set it); each change is logged. */
  var state: EpgState = EpgState.Inactive
    set(value) {
      field = value
      logState(value)
    }

  /**
   * Logs the current EPG state.
   */
  fun logState(epgState: EpgState) {
    AppLogger.instance().log(TAG,
      "Current EPG State is $epgState")
  }

  /**
   * A shared reference is available as soon as any one of its assets is; the loop stops at the
   * first, and an empty asset list gives false. Any other type is checked by its own channel id.
   */
  fun isAvailableForDma(data: ContentData, cache: ConcurrentHashMap<String, Boolean>?): Boolean {
    return when (data.type) {
      ContentData.Type.SHARED_REF -> {
        val sharedRefAssets = data.sharedRefAssets
        if (sharedRefAssets.isNotEmpty()) {
          var dataAvailable = false
          for (assetData in sharedRefAssets) {
            // The cache is used only for program assets and is keyed by channel id, so programs on
            // the same channel share one lookup. A miss is computed and then stored.
            val isAvailable = if (cache != null &&
              assetData.type == ContentData.Type.PROGRAM) {
              val cachedValue = cache[assetData.channelId]
              if (cachedValue != null) {
                cachedValue
              } else {
                val freshValue = isAvailableInEpg(this, assetData)
                cache[assetData.channelId] = freshValue
                freshValue
              }
            } else {
              isAvailableInEpg(this, assetData)
            }

            if (isAvailable) {
              dataAvailable = true
              break
            }
          }
          dataAvailable
        } else {
          false
        }
      }
      else -> isAvailableInEpg(this, data)
    }
  }

  /** The same as [isAvailableForDma], under the name the season and episode loaders call it by. */
  fun isAvailable(data: ContentData, cache: ConcurrentHashMap<String, Boolean>?): Boolean =
    isAvailableForDma(data, cache)

  /**
   * A missing or empty channel id counts as available. Otherwise the loader must know the channel,
   * and only a known channel triggers the location check.
   */
  fun isChannelAvailable(dataLoader: EpgChannelManager, channelId: String?): Boolean {
    if (channelId.isNullOrEmpty()) {
      return true
    }
    val channelEntry = dataLoader.getChannel(channelId)
    return if (channelEntry != null) {
      refreshLocation()
      true
    } else {
      false
    }
  }

  companion object {

    private const val TAG = "EpgDmaManager"

    private const val DMA_NATIONAL = "national"

    /**
     * Static entry point: it looks up the app-wide channel manager and checks the content's
     * channel id against it.
     */
    @JvmStatic
    fun isAvailableInEpg(
      epgDmaManager: EpgDmaManager,
      data: ContentData
    ): Boolean {
      val epgDataLoader = AppManager.dependencies.getEpgChannelManager()
      return epgDmaManager.isChannelAvailable(epgDataLoader, data.channelId)
    }
  }
  /** The preferred user regions as the "regions" CSV of a search ([getPreferredUserRegionsCsv]). */
  val regions: String
    get() = getPreferredUserRegionsCsv()

  /** The regions a search is made for ([regions]), under the name the search data sources read them by. */
  fun getRegionCode(): String = regions
}
