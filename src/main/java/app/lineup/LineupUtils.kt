/*
 * Derives lineup strings and provider media lists from client config and content data. Many
 * decisions are gated by isSuperAggregationEnabled, which is false in restricted mode and
 * otherwise read from config. Media selection dispatches on the content's refType: series,
 * program, vod and shared_ref each have a path, and shared_ref goes through each referenced asset.
 * Several lookups write providerId onto the MediaData they return, so callers get media tagged
 * with the provider of the content or EPG entry it came from.
 */
package app.lineup

import com.symerex.client.connect.core.epg.channel
import app.content.ContentAvailability.isAvailable
import app.resources.LogHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.epg.Channel as EpgEntry
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.StringUtils

object LineupUtils {
    private const val LINEUP_BTE_LOCAL = "bte_local_lineup"
    /**
     * Config key of the base lineup that getSuperAggregatorLineup, and through it getHptLineup,
     * extend.
     */
    private const val CONFIG_LINEUP = "lineup_v2"

    /**
     * Joins with a comma and no duplicate check: "a,b" with local lineup L gives "a,b,L".
     */
    @JvmStatic
    fun appendBteLocalLineup(lineup: String): String {
        return lineup + "," + AppManager.dependencies.getClientConfig().getString(LINEUP_BTE_LOCAL)
    }

    /**
     * Each additional lineup is appended unless it already occurs as a substring of the whole
     * string: base "a,bte2" with additions ["bte", "c"] skips "bte" and returns "a,bte2,c". With
     * super aggregation off the base is returned unchanged.
     */
    @JvmStatic
    fun getSuperAggregatorLineup(): String {
        var lineup = AppManager.dependencies.getClientConfig().getString(CONFIG_LINEUP)
        if (isSuperAggregationEnabled()) {
            // The config value must be a list of strings for this cast to succeed.
            val additionalLineups = AppManager.dependencies.getClientConfig().getConfigValue("additional_super_aggregator_lineup") as ArrayList<String>
            for (additionalLineup in additionalLineups) {
                if (!lineup.contains(additionalLineup)) {
                    lineup += ",$additionalLineup"
                }
            }
        }
        return lineup
    }

    /**
     * Null unless exclusive content is on and the item is available; otherwise the first entry of
     * the provider's exclusive list built from the item's program or series media, or null when
     * that list is empty.
     */
    @JvmStatic
    fun getExclusiveMedia(contentData: ContentData): MediaData? {
        var exclusiveMedia: MediaData? = null
        if (isExclusiveContentEnabled() && isContentAvailable(contentData)) {
            val mods = LineupUtils.getProgramOrSeriesMedia(contentData)
            val exclusiveMediaList = AppManager.dependencies.getOttAppProvider().getExclusiveMediaList(mods.toMutableList())
            exclusiveMedia = if (exclusiveMediaList.isEmpty()) null else exclusiveMediaList[0]
        }
        return exclusiveMedia
    }

    @JvmStatic
    fun getLineupIfSuperAggregated(): String {
        return if (isSuperAggregationEnabled()) LineupUtils.getSuperAggregatorLineup() else ""
    }

    /**
     * The lineup that program and series requests name: the super-aggregated lineup, or "" when
     * super aggregation is off (callers then send none).
     */
    @JvmStatic
    fun getLineupId(): String = getLineupIfSuperAggregated()

    /**
     * Takes the first EPG media whose class is a configured linear OTT class and writes the EPG
     * entry's providerId onto it; null content, no EPG entry or no match gives null.
     */
    @JvmStatic
    fun findLinearMediaFromEpg(content: ContentData?): MediaData? {
        var linearMedia: MediaData? = null
        val epgEntry: EpgEntry? = content?.let { ContentUtils.getEpgEntry(it) }
        if (epgEntry != null) {
            for (videoOnDemandData in epgEntry.media.orEmpty()) {
                if (isLinearOttMediaClass(videoOnDemandData.media_class)) {
                    videoOnDemandData.providerId = epgEntry.providerId
                    linearMedia = videoOnDemandData
                    break
                }
            }
        }
        return linearMedia
    }

    /**
     * Extends the super-aggregator lineup with additional_hpt_lineup using the same substring
     * test; the HPT additions are appended whether or not super aggregation is on.
     */
    @JvmStatic
    fun getHptLineup(): String {
        var lineup = LineupUtils.getSuperAggregatorLineup()
        val additionalLineup = AppManager.dependencies.getClientConfig().getJsonArray("additional_hpt_lineup")
        for (i in 0 until additionalLineup.length()) {
            val providerID = additionalLineup.optString(i)
            if (!lineup.contains(providerID)) {
                lineup += ",$providerID"
            }
        }
        return lineup
    }

    /**
     * Series keep only episodes whose media_class equals the class the deeplink handler maps their
     * providerId to, and a series without series data or media yields an empty list. Programs go
     * to getProgramMedia; any other type goes to getMediaFromContent, which handles shared_ref and
     * vod and returns empty otherwise.
     */
    @JvmStatic
    fun getProgramOrSeriesMedia(contentData: ContentData): List<MediaData> {
        val mediaList: List<MediaData>
        val contentType = contentData.refType
        if (contentType == "series") {
            val deeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler()
            val mediaData = contentData.seriesData
            if (mediaData != null) {
                val medialist = mediaData.media
                if (medialist != null) {
                    val localBteMediaList: MutableList<MediaData> = ArrayList()
                    for (episodeData in medialist) {
                        val providerId = deeplinkHandler.getMediaClass(episodeData.providerId)
                        if (episodeData.media_class == providerId) {
                            localBteMediaList.add(episodeData)
                        }
                    }
                    return localBteMediaList.toMutableList()
                }
            }
            mediaList = ArrayList()
        } else {
            mediaList = if (contentType == "program") LineupUtils.getProgramMedia(contentData) else LineupUtils.getMediaFromContent(contentData)
        }
        return mediaList
    }

    @JvmStatic
    fun getVodMedia(contentData: ContentData): ArrayList<MediaData> {
        val mediaList = ArrayList<MediaData>()
        val contentType = contentData.refType
        // Each vod media gets the item's providerId written over its own before the media-class
        // check, so the check uses the item's provider.
        if (contentType == "vod") {
            val validMedia = ArrayList<MediaData>()
            val deeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler()
            val vodMedia: List<MediaData>? = contentData.vodData?.media
            if (vodMedia != null) {
                for (mediaData in vodMedia) {
                    mediaData.providerId = contentData.providerId
                    val otherVodProviderId = deeplinkHandler.getMediaClass(mediaData.providerId)
                    if (mediaData.media_class == otherVodProviderId) {
                        validMedia.add(mediaData)
                    }
                }
            }
            mediaList.addAll(validMedia)
        } else if (contentType == "program") {
            mediaList.addAll(getProgramMedia(contentData))
        }
        return mediaList
    }

    @JvmStatic
    fun getMediaFromContent(contentData: ContentData?): List<MediaData> {
        var mediaList: List<MediaData> = emptyList()
        // A shared reference concatenates the media of its assets in order; null content or a null
        // asset list gives an empty list.
        if (contentData?.refType == "shared_ref") {
            val referencedAssetList = contentData?.sharedRefAssets
            if (referencedAssetList != null) {
                val programMediaList = ArrayList<MediaData>()
                for (referencedAsset in referencedAssetList) {
                    programMediaList.addAll(getVodMedia(referencedAsset))
                }
                mediaList = programMediaList
            }
        } else if (contentData?.refType == "vod") {
            mediaList = getVodMedia(contentData!!)
        }
        return mediaList
    }

    @JvmStatic
    fun getProgramMedia(contentData: ContentData): ArrayList<MediaData> {
        val programMediaList = ArrayList<MediaData>()
        val deeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler()
        // The EPG lookup runs before the program check, so it may write providerId onto EPG media
        // even when the content is not a program.
        val mediaData: MediaData? = findLinearMediaFromEpg(contentData)
        // A program with linear EPG media returns that one media; otherwise the program's own
        // media are filtered by media class after taking the item's providerId.
        if (contentData.isProgram() && mediaData != null) {
            programMediaList.add(mediaData)
        } else {
            val programMedia = contentData.programData?.media
            if (programMedia != null) {
                for (videoOnDemandData in programMedia) {
                    videoOnDemandData.providerId = contentData.providerId
                    val otherVodProviderId = deeplinkHandler.getMediaClass(videoOnDemandData.providerId)
                    if (videoOnDemandData.media_class == otherVodProviderId) {
                        programMediaList.add(videoOnDemandData)
                    }
                }
            }
        }
        return programMediaList
    }

    /**
     * Returns the content, or one of its shared assets, that the given provider can play, or null
     * for no match and for other types.
     */
    @JvmStatic
    fun findAssetForProvider(contentData: ContentData, providerId: String): ContentData? {
        val sharedRefType = contentData.type
        when (sharedRefType) {
            ContentData.Type.SHARED_REF -> {
                val assetList = contentData.sharedRefAssets
                // The first matching asset wins: a vod asset matches when any of its media has the
                // providerId, a program asset when its EPG entry has it.
                for (rentalAsset in assetList) {
                    val vodData = rentalAsset.vodData
                    if (rentalAsset.isVod() && vodData != null) {
                        if (vodData.media.any { it.providerId.equals(providerId) }) {
                            return rentalAsset
                        }
                    } else if (rentalAsset.isProgram() && rentalAsset.programData != null) {
                        val epgEntry: EpgEntry? = ContentUtils.getEpgEntry(rentalAsset)
                        if (epgEntry != null && providerId.equals(epgEntry.providerId)) {
                            return rentalAsset
                        }
                    }
                }
            }
            // A vod matches only when its provider_id equals the id and the provider is a bte2
            // provider, a check that may reload the OTT apps.
            ContentData.Type.VOD -> return if (contentData.vodData.provider_id.equals(providerId) && isBte2Provider(
                    providerId
                )
            ) contentData else null
            ContentData.Type.SERIES -> {
                // When any series media comes from the provider, the content itself is returned
                // with its providerId set to that provider.
                val program = if (contentData.seriesData.media.any { it.providerId.equals(providerId) }) contentData else null
                val medialist = program?.seriesData?.media
                if (program != null && medialist != null && medialist.any { it.providerId == providerId }) {
                    program.providerId = providerId
                }
                return program
            }
            else -> {}
        }
        return null
    }

    @JvmStatic
    fun isContentAvailable(contentData: ContentData): Boolean {
        // Types other than program, vod, series and shared_ref are never available.
        return when (contentData.refType) {
            "program", "vod", "series" -> isAvailable(contentData)
            "shared_ref" -> {
                val rentalAssetList = contentData.sharedRefAssets
                // A shared reference is available only with at least one asset and every asset
                // available; an empty list gives false.
                rentalAssetList.isNotEmpty() && rentalAssetList.firstOrNull { !isAvailable(it) } == null
            }
            else -> false
        }
    }

    @JvmStatic
    fun isExclusiveContentEnabled(): Boolean {
        // Exclusive content also needs super aggregation, so with that off
        // enable_exclusive_content has no effect.
        return isSuperAggregationEnabled() && AppManager.dependencies.getClientConfig().getBoolean("enable_exclusive_content")
    }

    @JvmStatic
    fun getBte2LineupString(): String {
        var bte2Lineup = ""
        // Empty unless super aggregation is on, the aggregated lineup contains "bte2" as a
        // substring and the provider filter flag is set; then the bte2 provider ids joined with
        // commas.
        if (isSuperAggregationEnabled() && getLineupIfSuperAggregated().contains("bte2")) {
            LogHelper.StringLoader.load()
            if (FeatureFlags.useProviderFilter) {
                val bte2Providers = AppManager.dependencies.getOttAppProvider().bte2Providers
                bte2Lineup = StringUtils.join(",", bte2Providers)
            }
        }
        return bte2Lineup
    }

    @JvmStatic
    fun hasLinearOttContent(contentData: ContentData): Boolean {
        // The && short-circuits, so with super aggregation off no branch runs and isBte2Provider
        // cannot reload OTT apps; a series is judged only by the provider of its first media.
        return isSuperAggregationEnabled() && when (contentData.refType) {
            "shared_ref" -> {
                val rentalAssetList = contentData.sharedRefAssets
                // A shared reference qualifies if any asset does, checked with these same rules.
                rentalAssetList.any { hasLinearOttContent(it) }
            }
            "series" -> StringUtils.hasItems(contentData.seriesData.media) &&
                    contentData.seriesData.media.isNotEmpty() && isBte2Provider(
                contentData.seriesData.media?.getOrNull(0)?.providerId.orEmpty()
            )
            "program" -> hasLinearMedia(contentData)
            "vod" -> isBte2Provider(contentData.vodData.provider_id)
            "channel" -> isLinearOttMediaClass(contentData.channel.mediaClass)
            else -> false
        }
    }

    @JvmStatic
    fun isBte1Enabled(): Boolean {
        val profileManager = AppManager.dependencies.getProfileManager()
        // All three must hold: default options support BTE 1, super aggregation is on, and the
        // profile is in BTE 1 UX mode; evaluation stops at the first false.
        return DefaultOptions.defaults.supportsBte1 &&
                LineupUtils.isSuperAggregationEnabled() &&
                profileManager.isBte1UXMode()
    }

    @JvmStatic
    fun isChannelOttAvailable(channel: ChannelData): Boolean {
        val deeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler()
        // The media-class check runs first; then the channel's provider_id is resolved through the
        // OTT app provider and looked up among the deeplink handler's app keys.
        return isLinearOttMediaClass(channel.media_class) &&
                AppManager.dependencies.getOttAppProvider().resolveProviderId(channel.provider_id) in deeplinkHandler.deeplinkApps.keys
    }

    @JvmStatic
    fun hasLinearMedia(contentData: ContentData?): Boolean {
        // True when the item's EPG entry has any media of a linear OTT class; no content or no
        // entry gives false.
        val epgEntry = contentData?.let { ContentUtils.getEpgEntry(it) }
        return if (epgEntry == null) {
            false
        } else {
            epgEntry.media.orEmpty().any { isLinearOttMediaClass(it.media_class) }
        }
    }

    @JvmStatic
    fun isLinearOttMediaClass(mediaClass: String?): Boolean {
        // Null or empty classes give false before the config is read.
        if (!StringUtils.isNotEmpty(mediaClass)) {
            return false
        }
        // The config array is read on every call and compared by exact string equality.
        val linearOttMediaClasses = AppManager.dependencies.getClientConfig().getJsonArray("linear_ott_media_class")
        for (i in 0 until linearOttMediaClasses.length()) {
            if (linearOttMediaClasses.optString(i) == mediaClass) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isBte2Provider(providerId: String?): Boolean {
        val ottAppProvider = AppManager.dependencies.getOttAppProvider()
        var isBte2Provider = false
        // Null or empty ids give false.
        if (StringUtils.isNotEmpty(providerId)) {
            // reload the OTT apps when the provider is not known yet
            if (ottAppProvider.ottApps[providerId!!] == null) {
                // An unknown provider makes the shared OTT app provider load its apps before the
                // bte2 checks.
                ottAppProvider.loadOttApps()
            }
            if (ottAppProvider.bte2Providers.contains(providerId)) {
                val lineup: List<String?>? = ottAppProvider.ottApps[providerId]?.getLineup()
                val linupString: String? = lineup?.firstOrNull()
                // Only the first lineup entry counts, and it must equal "bte2" case-sensitively; a
                // missing app or lineup leaves the result false.
                if (linupString.equals("bte2", ignoreCase = false)) {
                    isBte2Provider = true
                }
            }
        }
        return isBte2Provider
    }

    @JvmStatic
    fun isSuperAggregationEnabled(): Boolean {
        // Restricted mode returns false before the string loader or the config are touched.
        if (ClientUtils.isRestrictedMode()) {
            return false
        }
        LogHelper.StringLoader.load()
        return AppManager.dependencies.getClientConfig().getBoolean("super_aggregation_supported")
    }

    /** Whether the details rows list the providers of an item: with super aggregation on, as the lineups need. */
    @JvmStatic
    fun isLineupEnabled(): Boolean = isSuperAggregationEnabled()

    /** Whether items can play in OTT provider apps: the OTT lineups come with super aggregation. */
    @JvmStatic
    fun isOttEnabled(): Boolean = isSuperAggregationEnabled()

    /** The providers' media of an item (see [getProgramOrSeriesMedia]); empty for no item. */
    @JvmStatic
    fun getProviders(content: ContentData?): List<MediaData> =
        if (content == null) emptyList() else getProgramOrSeriesMedia(content)

    /** The media of the OTT provider that plays an item (its providerId), null when it has none. */
    @JvmStatic
    fun getOttMedia(content: ContentData?): MediaData? {
        // Example: an item with providerId "p1" whose provider media come from "p0" and "p1"
        // returns the "p1" media; no providerId gives null.
        val providerId = content?.providerId ?: return null
        return getProviders(content).firstOrNull { it.providerId == providerId }
    }

    /** The OTT providers a request is limited to (ott_provider_ids): the bte2 providers, as [getBte2LineupString] joins them. */
    @JvmStatic
    fun getOttProviderIds(): String = getBte2LineupString()

    /**
     * Whether the user has no use of a provider's media: the OTT provider filter
     * (OttAppProvider.filterUnselectedMedia) would leave media of that provider out.
     */
    @JvmStatic
    fun isInactiveProvider(providerId: String?): Boolean {
        // A media holding only the providerId is run through the filter; an empty result means
        // media of that provider would be dropped.
        val media = MediaData()
        media.providerId = providerId
        return AppManager.dependencies.getOttAppProvider().filterUnselectedMedia(arrayListOf(media)).isEmpty()
    }
    /**
     * The lineup a channel search sends when BTE 1 is on (GuideSearchDataSource): the given lineup
     * with the BTE local lineup added, as SearchRepository sends it; null or empty stays as given.
     */
    @JvmStatic
    fun findLineupId(lineup: String?): String? =
        if (lineup.isNullOrEmpty()) lineup else appendBteLocalLineup(lineup)
}
