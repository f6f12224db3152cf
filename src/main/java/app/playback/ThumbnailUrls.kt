/*
 * Builds seek-thumbnail URLs for live, VOD and recording playback. getThumbnailTemplate reads a
 * per-type template from shared preferences, picking the list or plain key by the
 * "use_thumbnail_list" flag, and fills in one host placeholder from "playback_hosts".
 * buildThumbnailUrls then fills the media id, the quality and, for recordings, the recording
 * fields into that template. It returns a pair of current and previous URLs. It also stores the
 * matching visual-seek media type in the shared visualSeekMediaType field.
 */
package app.playback

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.connect.core.media.data.SeekThumbnailQualityConfiguration
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.visualseek.MobiVisualSeekProvider
import org.json.JSONObject
import com.symerex.client.connect.core.epg.channel

object ThumbnailUrls {
    /**
     * Set only by LIVE, VOD and RECORDING calls; any other type leaves the value from the previous
     * call.
     */
    @JvmField
    var visualSeekMediaType: MobiVisualSeekProvider.VS_MEDIA_TYPE? = null

    /**
     * Fetched from client config on every access, so a recording call reads it twice.
     */
    val seekThumbnailQuality: SeekThumbnailQualityConfiguration
        get() = AppManager.dependencies.clientConfig.getObject(
            SeekThumbnailQualityConfiguration::class.java,
            "seek_thumbnail_quality"
        ) as SeekThumbnailQualityConfiguration


    fun getThumbnailTemplate(mediaType: SupportedMediaType): String {
        // Any other media type keeps this empty template, and no placeholder can match it, so the
        // method returns "".
        var template = ""
        val preferences = AppPreferences.getInstance()
        val config = AppManager.dependencies.clientConfig
        val useThumbnailList = config.getBoolean("use_thumbnail_list")
        when (mediaType) {
            SupportedMediaType.LIVE -> template = preferences.sharedPreferences.getString(
                if (useThumbnailList) "live_thumbnail_list_template" else "live_thumbnails_template",
                ""
            ) ?: ""
            SupportedMediaType.VOD -> template = preferences.sharedPreferences.getString(
                if (useThumbnailList) "vod_thumbnail_list_template" else "vod_thumbnails_template",
                ""
            ) ?: ""
            SupportedMediaType.RECORDING -> template = preferences.sharedPreferences.getString(
                if (useThumbnailList) "recording_thumbnail_list_template" else "recording_thumbnails_template",
                ""
            ) ?: ""
            else -> {}
        }

        // Substitute the first "{key}" placeholder found with its configured playback host
        val playbackHosts: JSONObject = AppManager.dependencies.clientConfig.getJSONObject("playback_hosts")
        // The hosts are copied into a HashMap, so they are tried in hash order, not JSON order.
        // When a template holds several host placeholders, config order does not decide which one
        // is replaced.
        val hosts = HashMap<String, String>()
        val keys = playbackHosts.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            hosts[key] = playbackHosts.getString(key)
        }
        for ((key, host) in hosts) {
            val placeholder = "{" + key + "}"
            if (template.contains(placeholder)) {
                template = template.replace(placeholder, host)
                // Only the first matching host key is substituted, and every occurrence of that
                // key is replaced. For example, "{a}/{MID}" with hosts {a: X} becomes "X/{MID}",
                // and {MID} is left for the caller.
                break
            }
        }

        return template
    }

    @JvmStatic
    fun buildThumbnailUrls(
        mediaType: MediaConstants.MEDIA_TYPE,
        mediaContentData: ContentData?,
        recordingContentData: ContentData?
    ): Pair<String?, String?> {
        var currentUrl: String? = null
        var previousUrl: String? = null

        // For LIVE and VOD, previousUrl stays null, and a null mediaContentData throws
        // NullPointerException.
        when (mediaType) {
            MediaConstants.MEDIA_TYPE.LIVE -> {
                visualSeekMediaType = MobiVisualSeekProvider.VS_MEDIA_TYPE.LIVE
                val mid: String = mediaContentData!!.channel.mediaId!!
                val qualityIdLive: String = seekThumbnailQuality.live
                currentUrl = getThumbnailTemplate(SupportedMediaType.LIVE)
                    .replace("{MID}", mid)
                    .replace("{QUALITY}", qualityIdLive)
            }
            MediaConstants.MEDIA_TYPE.VOD -> {
                visualSeekMediaType = MobiVisualSeekProvider.VS_MEDIA_TYPE.VOD
                val qualityId: String = seekThumbnailQuality.vod
                currentUrl = getThumbnailTemplate(SupportedMediaType.VOD)
                    .replace("{MID}", mediaContentData!!.vod.media_id)
                    .replace("{QUALITY}", qualityId)
            }
            MediaConstants.MEDIA_TYPE.RECORDING -> {
                visualSeekMediaType = MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING

                val mid: String
                val qualityIdLive: String
                val recordingThumbnail: Recording = recordingContentData!!.recording
                val channel = mediaContentData?.channel

                // This id feeds only the previous live URL: the channel's media id when a channel
                // exists, otherwise the recording's backend channel id.
                mid = if (channel != null) channel.mediaId!! else recordingThumbnail.backend_channel_id
                val program = recordingContentData.program
                // The first sku_id is used when the list has items; otherwise the catchup SKU
                // comes from the program. A null result makes currentUrl "", but previousUrl is
                // still built.
                val skuId: String? = if (StringUtils.hasItems(recordingThumbnail.sku_id)) recordingThumbnail.sku_id[0] else RecordingUtils.getCatchupSku(program)
                // Unlike mid, {MID} here prefers backend_channel_id when it has text and falls
                // back to channel_id.
                currentUrl = if (skuId == null) "" else getThumbnailTemplate(SupportedMediaType.RECORDING)
                    .replace("{MID}",  if(StringUtils.hasText(recordingThumbnail.backend_channel_id)) recordingThumbnail.backend_channel_id else recordingThumbnail.channel_id)
                    .replace("{SKUID}", skuId)
                    .replace("{STARTTIME}",recordingThumbnail.recording_start_time.toString())
                    .replace("{ENDTIME}", recordingThumbnail.recording_end_time.toString())
                    .replace("{RECID}", recordingThumbnail.media_id)
                    .replace("{UID}", recordingThumbnail.rec_uid)
                    .replace("{QUALITY}", seekThumbnailQuality.recording)
                    .replace("{SHARDID}", recordingThumbnail.netpvr_shard_id)
                qualityIdLive = seekThumbnailQuality.live
                // Recordings also get a live-template URL for the same channel, returned as the
                // second element.
                previousUrl = getThumbnailTemplate(SupportedMediaType.LIVE)
                    .replace("{MID}", mid)
                    .replace("{QUALITY}", qualityIdLive)

            }
            else -> {}
        }

        // Without an android.util.Pair import, this is kotlin.Pair, and either element may be
        // null.
        return Pair(currentUrl, previousUrl)
    }


}
