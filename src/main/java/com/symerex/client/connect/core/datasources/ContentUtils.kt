package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.epg.channel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.blackout.BlackoutAPI
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.NetworkConfig
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.di2.AppComponent
import app.lineup.LineupUtils

object ContentUtils {

    /**
     * Filter the specified ContentData in place based on the specified provider Id or Ids.
     * @param data The ContentData to filter.
     * @param providerId The external provider Id to filter the ContentData on.
     * @param providerIds The list of provider Ids to filter the ContentData on.
     * @return The filtered ContentData; null if no filter parameter has been set.
     */
    fun filterByProvider(data: ContentData?, providerId: String?, providerIds: List<String>?): ContentData? {
        if (data == null) {
            return null
        }

        // By provider first
        if (StringUtils.isNotEmpty(providerId)) {
            val ottAppProvider = AppManager.dependencies.ottAppProvider
            // Only vod and program children whose external provider id matches are kept; children
            // of any other ref type are always dropped. sharedRefAssets must be non-null here, or
            // the !! throws.
            if ("shared_ref" == data.refType) {
                val updatedRefs = ArrayList<ContentData>()
                val refs = data.sharedRefAssets
                for (ref in refs!!) {
                    val type = ref.refType
                    if ("vod" == type) {
                        if (ottAppProvider.getExternalProviderId(ref.vod!!.provider_id) == providerId) {
                            updatedRefs.add(ref)
                        }
                    } else if ("program" == type) {
                        // A program child's provider comes from its channel; with no channel, null
                        // is passed to the provider lookup.
                        val epgEntry = getEpgEntry(ref)
                        if (ottAppProvider.getExternalProviderId(epgEntry?.providerId ?: "") == providerId) {
                            updatedRefs.add(ref)
                        }
                    }
                }
                data.sharedRefs = updatedRefs
            } else if ("vod" == data.refType) {
                // A non-matching vod is replaced by an empty VideoOnDemandData rather than
                // removed, so this path still returns the same data object.
                if (ottAppProvider.getExternalProviderId(data.vod!!.provider_id) != providerId) {
                    data.vod = VideoOnDemandData()
                }
            }
            return data
        } else if (StringUtils.hasValues(providerIds)) {
            // Next by provider Ids
            filterByIds(data, providerIds!!)
            return data

        // No filter parameter has been set
        } else {
            return null
        }
    }

    /**
     * Keeps only program children whose channelId is in providerIds. Data that is not shared_ref
     * is left unchanged.
     */
    @JvmStatic
    fun filterByIds(data: ContentData, providerIds: List<String>) {
        if ("shared_ref" == data.refType) {
            val updatedRefs = ArrayList<ContentData>()
            val refs = data.sharedRefAssets
            for (ref in refs!!) {
                if ("program" == ref.refType && providerIds.contains(ref.channelId)) {
                    updatedRefs.add(ref)
                }
            }

            data.sharedRefs = updatedRefs
        }
    }

    /**
     * Returns the Channel associated with <code>data</code>.
     *
     * @param data The ContentData to query.
     * @return The Channel associated with the specific content data; null if no associated channel.
     */
    fun getEpgEntry(data: ContentData): Channel? {
        // A channel already attached wins; the EPG lookup is tried only for program refs.
        if (data.channel != null) {
            return data.channel
        } else if ("program" == data.refType) {
            return AppManager.dependencies.epgRepository.getChannel(data.channelId)
        }

        return null
    }

    /**
     * Get the child protection rating of a given <code>data</code>.
     * This method looks for the child protection rating from the <i>vod</i>, the tile, a series' own data, the
     * <i>program</i> or from the available <i>program</i> and <i>vod</i> entries of a <i>shared_ref</i>.
     *
     * @param data The ContentData to be checked.
     *
     * @return a string containing the child protection rating;
     * the "not applicable" text if no rating is found.
     */
    @JvmStatic
    fun getChildProtectionRating(data: ContentData): String? {
        var childProtectionRating: String? = null

        // Branch order is the priority: the first matching source decides, even if its rating is
        // empty, and then the fallback below applies. Network data returns "" at once and never
        // reaches the fallback.
        when {
            data.vod != null -> childProtectionRating = data.vod!!.child_protection_rating
            data.networkData != null -> return ""
            data.tile != null -> childProtectionRating = data.tile!!.child_protection_rating
            data.type == ContentData.Type.SERIES && data.series != null -> childProtectionRating = data.series!!.child_protection_rating
            // For programs and recordings: program, then liteProgram, then recording.
            data.type == ContentData.Type.PROGRAM || data.type == ContentData.Type.INDIVIDUAL_RECORDING -> when {
                data.program != null -> childProtectionRating = data.program!!.child_protection_rating
                data.liteProgram != null -> childProtectionRating = data.liteProgram!!.childProtectionRating
                data.recording != null -> childProtectionRating = data.recording!!.child_protection_rating
            }
            "shared_ref".equals(data.refType, ignoreCase = true) && data.sharedRef != null -> {
                val refs = data.sharedRefAssets
                val children = ArrayList<ContentData>()
                for (ref in refs!!) {
                    // Only linear OTT or available children contribute. The HashSet drops
                    // duplicate ratings, so the joined order is not fixed, e.g. "TV-14, TV-PG" or
                    // "TV-PG, TV-14".
                    if (LineupUtils.hasLinearOttContent(ref) || app.content.ContentAvailability.isAvailable(ref)) {
                        children.add(ref)
                    }
                }
                val protectionRatings = HashSet<String>()
                for (child in children) {
                    if ("program" == child.refType) {
                        val epgData = child.program
                        if (epgData != null && StringUtils.isNotEmpty(epgData.child_protection_rating)) {
                            protectionRatings.add(epgData.child_protection_rating)
                        }
                    } else if ("vod" == child.refType) {
                        val vod = child.vod
                        if (vod != null && StringUtils.isNotEmpty(vod.child_protection_rating)) {
                            protectionRatings.add(vod.child_protection_rating)
                        }
                    }
                }

                childProtectionRating = StringUtils.listToString(", ", ArrayList(protectionRatings))
            }
        }

        // A null or empty rating falls back to text from the local store.
        if (StringUtils.isEmpty(childProtectionRating)) {
            childProtectionRating = AppManager.dependencies.getLocalizedStrings()
                    .getString(2132018297)
        }

        return childProtectionRating
    }

    /**
     * Get duration from a given ContentData object.
     *
     * @param contentData The ContentData objects to check.
     *
     * @return The duration or _Long.MIN_VALUE_ if it's not valid.
     */
    @JvmStatic
    fun getDuration(contentData: ContentData?): Long {
        // MIN_VALUE is returned only for null input; any other type with no duration returns 0.
        if (contentData == null) {
            return java.lang.Long.MIN_VALUE
        }

        var duration: Long = 0
        when (contentData.type) {
            // Only the first shared ref asset's duration is used.
            ContentData.Type.SHARED_REF -> {
                val references = contentData.sharedRefAssets
                if (StringUtils.hasItems(references)) {
                    duration = references!![0].duration
                }
            }
            // Uses the first program hint, e.g. start 1800 and end 5400 give 3600, in the fields'
            // own units.
            ContentData.Type.SHARED_REF_SEARCH_HIT -> {
                val refs = contentData.hintedAssetRefs
                if (StringUtils.hasItems(refs)) {
                    for (ref in refs!!) {
                        if (ref.ref_type == "program") {
                            duration = ref.end_time - ref.start_time
                            break
                        }
                    }
                }
            }
            else -> {
            }
        }

        return duration
    }

    /**
     * Get episode's number from a given ContentData object.
     *
     * @param contentData The ContentData object to check.
     *
     * @return The episode's number;
     * empty string if it's not available.
     */
    @JvmStatic
    fun getEpisodeNumber(contentData: ContentData?): String {
        if (contentData == null) {
            return ""
        }

        var episodeNumber = ""
        when {
            // A vod episode number of 0 or less gives "". Program and shared_ref values are
            // returned as stored.
            contentData.vod != null -> if (contentData.vod!!.episode_number > 0) {
                episodeNumber = contentData.vod!!.episode_number.toString()
            }
            contentData.type == ContentData.Type.PROGRAM || contentData.type == ContentData.Type.INDIVIDUAL_RECORDING -> if (contentData.program != null) {
                val epgData = contentData.program
                episodeNumber = epgData!!.episode_number
            }
            "shared_ref".equals(contentData.refType, ignoreCase = true) && contentData.sharedRef != null -> episodeNumber = contentData.sharedRef!!.episode_number
        }

        return episodeNumber
    }

    /**
     * Get exclusive networks from a given ContentData object.
     *
     * @param contentData The ContentData object.
     * @param config      The ClientConfig object.
     *
     * @return A string containing a list of comma separated exclusive networks;
     * empty string if not found.
     */
    fun getExclusiveNetworks(contentData: ContentData?, config: ClientConfig): String {
        if (contentData == null) {
            return ""
        }

        val channelIds = contentData.networks
        if (!StringUtils.hasItems(channelIds)) {
            return ""
        }

        // The TypeToken keeps the generic map type, so Gson builds NetworkConfig values instead of
        // plain maps.
        val listType = object : TypeToken<HashMap<String, NetworkConfig>>() {

        }.type
        config.ensureLoaded()
        val json = config.getString("network_restrictions")
        // When the config value is missing, Gson returns null and the result is "".
        val networkConfigMap = Gson().fromJson<HashMap<String, NetworkConfig>>(json, listType)
                ?: return ""

        val channelNames = ArrayList<String>()
        for (channelId in channelIds!!) {
            val networkConfig = networkConfigMap[channelId]
            // Only networks flagged exclusive_recommendations are kept, joined with "," and no
            // spaces, in networks order.
            if (networkConfig != null && networkConfig.exclusive_recommendations) {
                channelNames.add(channelId)
            }
        }

        return StringUtils.listToString(",", channelNames)
    }

    /**
     * Get original air date from a given ContentData object.
     *
     * @param contentData The ContentData object to check.
     *
     * @return The original air date;
     * _Long.MIN_VALUE_ if it's is not available.
     */
    @JvmStatic
    fun getOriginalAirDate(contentData: ContentData?): Long {
        if (contentData == null) {
            return java.lang.Long.MIN_VALUE
        }

        // Program types read only the program. Otherwise sharedRef is checked before vod, and the
        // tile's string value is parsed last.
        var originalAirDate = java.lang.Long.MIN_VALUE

        val type = contentData.type
        if (type == ContentData.Type.PROGRAM || type == ContentData.Type.INDIVIDUAL_RECORDING) {
            val epgData = contentData.program
            if (epgData != null) {
                originalAirDate = epgData.original_air_date
            }
        } else if (contentData.sharedRef != null) {
            originalAirDate = contentData.sharedRef!!.original_air_date
        } else if (contentData.vod != null) {
            originalAirDate = contentData.vod!!.original_air_date
        } else if (contentData.sharedRef != null) {
            originalAirDate = contentData.sharedRef!!.original_air_date
        } else {
            if (contentData.tile != null && StringUtils.isNotEmpty(contentData.tile!!.original_air_date)) {
                try {
                    // A non-numeric tile value is logged and treated as missing.
                    originalAirDate = java.lang.Long.valueOf(contentData.tile!!.original_air_date)
                } catch (e: NumberFormatException) {
                    AppLogger.getInstance().warn("ContentUtils", "Expected original_air_date as long in Tile but received: " + contentData.tile!!.original_air_date)
                }

            }
        }

        // Zero and negative dates are reported as MIN_VALUE, the same as missing.
        if (originalAirDate > 0) {
            return originalAirDate
        }

        return java.lang.Long.MIN_VALUE
    }

    /**
     * Get season's number from a given ContentData object.
     *
     * @param contentData The ContentData object to check.
     *
     * @return The season's number;
     * empty string if it's not available.
     */
    @JvmStatic
    fun getSeasonNumber(contentData: ContentData?): String {
        if (contentData == null) {
            return ""
        }

        var seasonNumber = ""
        when {
            contentData.vod != null -> if (contentData.vod!!.season_number > 0) {
                seasonNumber = contentData.vod!!.season_number.toString()
            }
            contentData.type == ContentData.Type.PROGRAM || contentData.type == ContentData.Type.INDIVIDUAL_RECORDING -> if (contentData.program != null) {
                val epgData = contentData.program
                seasonNumber = epgData!!.season_number
            }
            "shared_ref".equals(contentData.refType, ignoreCase = true) && contentData.sharedRef != null -> seasonNumber = contentData.sharedRef!!.season_number
        }

        return seasonNumber
    }

    /**
     * Only a non-null list containing exactly "movies" gives MOVIE; null or any other list gives
     * EPISODE.
     */
    fun getContentType(genres: List<String>?): ContentData.ContentType {
        var contentType: ContentData.ContentType? = null

        if (genres != null) {
            contentType = if (genres.contains("movies")) {
                ContentData.ContentType.MOVIE
            } else {
                ContentData.ContentType.EPISODE
            }
        }

        return if (contentType != null) contentType else ContentData.ContentType.EPISODE
    }

    @JvmStatic
    fun getExtendedMetaValue(fieldName: String, extendedMetaData: List<ExtendedMetaData>?): String? {
        val list = getExtendedMetaValues(fieldName, extendedMetaData)
        return if (StringUtils.hasItems(list)) list!![0] else null
    }

    /**
     * Fetches the list of values from the [ExtendedMetaData]
     *
     * @param fieldName A string with the desired field name.
     * @param extendedMetaData A list with the extended metadata fields.
     * @return The values of the desired extended field; null if not found.
     */
    fun getExtendedMetaValues(fieldName: String, extendedMetaData: List<ExtendedMetaData>?): List<String>? {
        var  value: List<String>? = null

        if (extendedMetaData != null) {
            for (metadata in extendedMetaData) {
                // Entries whose value list is empty are skipped, so a later entry with the same
                // name can still supply values.
                if (fieldName == metadata.field_name && StringUtils.hasText(metadata.field_value)) {
                    value = listOf(metadata.field_value)
                    break
                }
            }
        }

        return value
    }

    /**
     * Get the blackout status of a given [ContentData] object.
     *
     * @param contentData The [ContentData] object.
     *
     * @return True if the content is blacked out; False otherwise.
     */

    @JvmStatic
    fun getBlackoutStatus(contentData: ContentData?): io.reactivex.rxjava3.core.Single<Boolean> {
        // Null content is never blacked out. The blackout API is called only for linear content on
        // a blacked-out channel.
        if (contentData == null) {
            return io.reactivex.rxjava3.core.Single.just(false)
        }

        val channel = (AppManager.dependencyProvider.component as AppComponent).epgRepository.getChannel(contentData.channelId)

        return if (ClientUtils.isChannelBlackedOut(channel) && contentData.isLinear) {
            BlackoutAPI().checkBlackout(channel, contentData.startTime, contentData.endTime)
        } else {
            io.reactivex.rxjava3.core.Single.just(false)
        }

    }

    /**
     * Is the content available and not expired?
     * @param data The data to perform content availability checks on.
     * @return True for available content; False otherwise.
     */
    fun isAvailable(data: ContentData?): Boolean {
        // Expiration comes from the first present source: vod, recording, program, then tile
        // (never for channels). 0 means no expiry; otherwise it must be at or after now, e.g.
        // expires 1000 with now 999 is available.
        if (app.content.ContentAvailability.isAvailable(data)) {
            var expiration: Long = 0
            if (data != null) {
                val vod = data.vod
                if (data.isVod && vod != null) {
                    expiration = vod.expires
                } else {
                    val recording = data.recording
                    if (data.isRecording && recording != null) {
                        expiration = recording.expiry_time
                    } else {
                        val epgData = data.program
                        if (ContentData.Type.PROGRAM == data.type && epgData != null) {
                            expiration = epgData.expires
                        } else {
                            val tile = data.tile
                            if (ContentData.Type.CHANNEL != data.type && tile != null) {
                                expiration = tile.expires
                            }
                        }
                    }
                }
            }

            return expiration == 0L || expiration >= TimeUtils.now()
        }

        return false
    }

    /**
     * True only when the active profile region differs from the device default region and
     * providerId equals that default. Example: default "A", profile "B": providerId "A" gives
     * true, "C" gives false.
     */
    fun isOutOfRegion(providerId: String): Boolean {
        val defaultRegion = AppManager.dependencies.channelLineup.getRegion()
        val profileRegion = AppManager.dependencies.profileManager.activeProfileRegion
        var isOutOfRegion = true

        if (defaultRegion == profileRegion) {
            isOutOfRegion = false // The active profile is in the default region
        } else if (defaultRegion != providerId) {
            isOutOfRegion = false
        }

        return isOutOfRegion
    }

    /** The region is one the guide loads for this device (the profile's, or the one found by its location). */
    fun isLocalRegion(regionId: String?): Boolean = AppManager.dependencies.getEpgChannelManager().regionIds.contains(regionId)
}
