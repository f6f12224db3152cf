package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ExtendedMetadataUtils
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.ZoneAttributes
import com.symerex.client.util.StringUtils as ValidationUtils
import com.symerex.client.util.TimeUtils
import java.util.Objects

/**
 * Copies ChannelData fields into non-null defaults where useful: an empty name, -1 for a missing
 * number or timeshift duration, and false for missing flags.
 */
class Channel(val channelData: ChannelData) {
    @JvmField
    val type: String?
    @JvmField
    val id: String?
    val region: String?

    val media: List<MediaData>?
    @JvmField
    val name: String
    val thumbnailId: String?
    @JvmField
    val mediaClass: String?
    @JvmField
    val mediaId: String?
    val daiArtifactType: String?
    @JvmField
    val mediaAspectRatio: String?
    val skuIds: List<String>?
    val thumbnailFormats: List<String>?
    val category: List<String>?
    @JvmField
    val network: String?
    val drmRights: List<String>?
    @JvmField
    val extendedMetadata: List<ExtendedMetaData>?
    @JvmField
    val channelNumber: Long
    val timeshiftEnabled: Boolean
    val timeshiftDuration: Long
    /** Pausing live playback is allowed (= timeshiftEnabled; a field for PlaybackSessionModel). */
    @JvmField
    val pauseEnabled: Boolean
    /** How far back a paused live stream can be resumed, in seconds (= timeshiftDuration). */
    @JvmField
    val pauseWindowSeconds: Long
    val outOfHomePlaybackEnabled: Boolean

    /**
     * Whether the channel may take part in multiview while the user is restricted out of home
     * (ClientUtils.isRestrictedMode): only channels that may play out of home.
     */
    val multiviewEnabled: Boolean
        get() = outOfHomePlaybackEnabled

    val regions: List<String>?
    val lineup: List<String>?
    @JvmField
    val providerId: String?
    var progDaiAds: String? = null

    /** [id], under the name the region batch builder reads it by. */
    @JvmField
    val channelId: String = channelData.id.orEmpty()

    /** When this channel's data was loaded (seconds): a region's batch keeps the load times of its channels. */
    val timestamp: Long = TimeUtils.now()
    var progDaiArtifactType: String? = null

    var progDaiMedia: MediaData? = null
    var daiMedia: MediaData? = null
    var artifactMedia: MediaData? = null

    init {
        type = channelData.type
        id = channelData.id
        region = channelData.region
        name = channelData.name ?: ""
        thumbnailId = channelData.thumbnail_id
        mediaClass = channelData.media_class
        mediaId = channelData.media_id
        daiArtifactType = channelData.dai_artifact_type
        mediaAspectRatio = channelData.media_aspect_ratio
        skuIds = channelData.sku_ids
        thumbnailFormats = channelData.thumbnail_formats
        category = channelData.category
        network = channelData.network
        drmRights = channelData.drm_rights
        extendedMetadata = channelData.extended_metadata_attribute
        channelNumber = channelData.channel_number ?: -1L
        timeshiftEnabled = channelData.is_timeshift_enabled ?: false
        timeshiftDuration = channelData.timeshift_duration ?: -1L
        pauseEnabled = timeshiftEnabled
        pauseWindowSeconds = timeshiftDuration
        outOfHomePlaybackEnabled = channelData.is_out_of_home_playback_enabled ?: false
        regions = channelData.regions
        media = channelData.media
        lineup = channelData.lineup
        providerId = channelData.provider_id
        val scopeAttributes = channelData.scope_attributes
        val daiEnabled = ExtendedMetadataUtils.getValue("em_is_dai_enabled_bsi", extendedMetadata)?.toBoolean() ?: false
        val artifactType = ExtendedMetadataUtils.getValue("em_nctcbbtv_artifact_type_ssi", extendedMetadata)
        val useProgDAI = MediaErrorUtils.isHmmDaiSupported()
        // The prog DAI fields are set only when the configured zone exists and has both an ads
        // value and an artifact type. Otherwise they stay null.
        if (useProgDAI) {
            val progDAIZoneId = AppManager.dependencies.getProfileManager().progDAIZoneId
            if (ValidationUtils.hasText(progDAIZoneId) && scopeAttributes.zone.containsKey(progDAIZoneId)) {
                val zoneAttr: ZoneAttributes? =
                    scopeAttributes.zone[progDAIZoneId]
                if (zoneAttr != null &&
                    ValidationUtils.hasText(zoneAttr.prog_dai_ads) &&
                    ValidationUtils.hasText(zoneAttr.dai_artifact_type)
                ) {
                    progDaiAds = zoneAttr.prog_dai_ads
                    progDaiArtifactType = zoneAttr.dai_artifact_type
                }
            }
        }
        // Each media item fills at most one slot, checked in this priority: prog DAI, then DAI,
        // then plain artifact. When several items match the same slot, the last one wins.
        if (ValidationUtils.hasItems(media)) {
            for (mediaData in media!!) {
                // A prog DAI match also requires that the zone lookup above succeeded.
                if (useProgDAI &&
                    ValidationUtils.hasText(progDaiAds) &&
                    ValidationUtils.hasText(progDaiArtifactType) &&
                    isValid(mediaData) &&
                    mediaData.artifact_type.equals(progDaiArtifactType)
                ) {
                    progDaiMedia = mediaData
                } else if (daiEnabled &&
                    isValid(mediaData) &&
                    ValidationUtils.hasText(daiArtifactType) &&
                    mediaData.artifact_type.equals(daiArtifactType)
                ) {
                    daiMedia = mediaData
                } else if (mediaData.artifact_type.equals(artifactType) && isValid(mediaData)) {
                    artifactMedia = mediaData
                }
            }
        }
    }

    fun isRsn(): Boolean {
        // Reads the same metadata list as extendedMetadata, directly from channelData.
        return ExtendedMetadataUtils.getValue("em_requires_rsn_region_bsi", channelData.extended_metadata_attribute)?.toBoolean()
            ?: false
    }

    /**
     * Identity is id plus region, so the same id in another region is a different channel. The
     * exact class check keeps subclasses from comparing equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null) {
            return false
        }

        if (other::class.java != Channel::class.java) {
            return false
        }
        val channel = other as Channel
        return id == channel.id && region == channel.region
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals so that hashed collections stay consistent.
        return Objects.hash(id, region)
    }

    /** [lineup] (empty when the channel has none) under the name the recents and analytics code read it by. */
    @JvmField
    val lineups: List<String> = lineup ?: emptyList()

    /** [channelNumber] under the name the channel labels read it by. */
    @JvmField
    val number: Long = channelNumber

    /** The OTT provider the channel belongs to ([providerId]). */
    val ottProvider: String?
        get() = providerId

    /** [id] under the name the playback session compares requests with. */
    val contentKey: String?
        get() = id

    /** [media] (empty when the channel has none). */
    val mediaList: List<MediaData>
        get() = media ?: emptyList()

    /** The channel's own stream: its valid media of artifact type "primary". */
    val primaryMedia: MediaData?
        get() = media?.firstOrNull { it.artifact_type == "primary" && isValid(it) }

    /** The channel's second stream: its valid media of artifact type "secondary". */
    val secondaryMedia: MediaData?
        get() = media?.firstOrNull { it.artifact_type == "secondary" && isValid(it) }

    /** The media of the channel's configured artifact type ([artifactMedia]), played instead of the primary one. */
    val alternateMedia: MediaData?
        get() = artifactMedia

    /** The Harmonic (programmatic DAI) media ([progDaiMedia], as the init block found it; a stored value, so callers can smart-cast it). */
    val hmmMedia: MediaData? = progDaiMedia

    /** The variant of the Harmonic media's URL template: its artifact type (none without Harmonic media). */
    val mediaVariant: String?
        get() = hmmMedia?.artifact_type

    /** The media class and aspect ratio of a media built from the channel's own fields. */
    val defaultMediaClass: String?
        get() = mediaClass

    val defaultAspectRatio: String?
        get() = mediaAspectRatio

    override fun toString(): String {
        val result =
            "Channel = " + "[" +
                "Name: " + name +
                ", Channel Number: " + channelNumber +
                ", Region ID: " + region +
                ", isRSN: " + isRsn() +
                "]"
        return result
    }

    companion object {
        @JvmStatic
        fun isValid(media: MediaData): Boolean {
            return media.media_class.isNotEmpty() &&
                media.media_id.isNotEmpty() &&
                media.media_aspect_ratio.isNotEmpty()
        }
    }

    /** The ad parameters that go with the DAI stream: the programmatic DAI ads of the profile's zone ("" without). */
    val daiParams: String
        get() = progDaiAds ?: ""

    /**
     * The channel's Harmonic (programmatic DAI) stream info: its [hmmMedia]. The Harmonic session
     * tracks ads and reports Harmonic errors only for a channel that has one.
     */
    val daiInfo: MediaData?
        get() = hmmMedia

    /** The key the Harmonic service name pattern is looked up under (hmm_dai_service_name_pattern): the Harmonic media's [mediaVariant]. */
    val daiServiceKey: String?
        get() = mediaVariant

    /**
     * The stream the DAI stream manager serves for the channel: its [daiMedia] (none for a channel
     * without DAI). The Harmonic session's error handler asks only whether there is one.
     */
    val streamManagerUrl: MediaData?
        get() = daiMedia

    /** The channel's reference id (its [id]), as app.disk.PlaybackConsumer logs the stored session by. */
    @JvmField
    val refId: String? = id

    /** The channel's display name (its [name]), as app.disk.PlaybackConsumer logs it. */
    @JvmField
    val displayName: String = name

    /**
     * Whether the channel keeps a rolling recording of its stream, the timeshift buffer ([timeshiftEnabled]):
     * app.disk.PlaybackConsumer lets the viewer seek in it (thumbnails over [tsDuration]).
     */
    @JvmField
    val hasOngoingRecording: Boolean = timeshiftEnabled

    /** The length of the channel's timeshift buffer ([timeshiftDuration]), as app.disk.PlaybackConsumer reads it. */
    @JvmField
    val tsDuration: Long = timeshiftDuration

    /**
     * The catch-up guide (app.dispatch4 CatchupLoader, CatchupResultMapper, CatchupPresenter, EpgGuideFragment) reads a
     * channel row as the channel together with the program it offers: the channel's data (is_catchup_enabled), its
     * logo ([thumbnailUuid] = [thumbnailId], [thumbnailServerId] none: the image service's default), the program's
     * [startTime] (seconds) and [title], which are set where the row's program is known and are 0/the channel name until then.
     */
    @JvmField
    val data: ChannelData = channelData

    @JvmField
    val thumbnailUuid: String? = thumbnailId

    @JvmField
    val thumbnailServerId: String? = null

    @JvmField
    var startTime: Long = 0L

    @JvmField
    var title: String? = name
}
