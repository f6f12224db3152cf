/*
 * Builds playback URLs for media sessions by filling a URL template with session, device, ad and
 * host values, and optionally signing the result. A template comes from the channel's extended
 * metadata when that is enabled, or else from SharedPreferences under
 * "URL_TEMPLATE_<class>[_<variant>]", where fetchTemplates and saveTemplates store what the
 * backend returns. The companion keeps process-wide primary, secondary and known media class state
 * that collectMediaClasses fills and isCustomMediaClass reads. isCachedStateValid compares the
 * instance's sessionId, mediaTransports and mediaClassCache with current values to decide whether
 * stored templates still apply. mediaInitParams must be set, through requestParams, before
 * getMediaUrl runs.
 */
package app.media

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Size
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaPlaybackParams
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.harmonic.SessionIdHolder
import com.symerex.client.connect.core.util.AndroidAppInfo as AppInfoProvider
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.DeviceUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.resources.LogHelper
import functions.UrlTemplateMapper
import io.reactivex.rxjava3.disposables.Disposable as CancelHandle
import app.media.session2.LiveMediaSession
import org.slf4j.LoggerFactory
import app.media3.MediaInitParams
import app.media3.PlaybackParams
import app.media3.RecordingSource
import io.reactivex.rxjava3.core.Single as ResultSupplier
import sources.UrlTemplateSource
import app.epg.ProfileDataStore
import app.epg.TaskHandler
import urls.TemplateEncoder
import urls.TemplateParser
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.slf4j.Logger

/**
 * Holds the SharedPreferences where templates live and the app info that supplies the device id
 * and device language for URL parameters.
 */
class MediaUrlBuilder(
    val preferences: SharedPreferences,
    val appInfo: AppInfoProvider,
    val coreApi: EpgChannelManager,
) {

    companion object {
        val LOG: Logger = LoggerFactory.getLogger(MediaUrlBuilder::class.java)

        /**
         * Set once from the first channel in the list that has a non-empty primary media class,
         * then kept for every later call, because collectMediaClasses only assigns it while it is
         * empty; the secondary class below follows the same rule.
         */
        var primaryMediaClass: String = ""
        var secondaryMediaClass: String = ""
        /**
         * Grows across calls and is never cleared here, so a pair seen in any earlier channel list
         * still counts as known and non-custom.
         */
        val knownMediaClassPairs = HashSet<Pair<String, String?>>()
        const val base64Prefix = "base64:"

        /**
         * The playback deep link of a content ([app.deeplink2.DeepLinkBuilder.buildPlaybackLink]),
         * under the name the inline player's session start (InlinePlayerSessionFactory) builds it by.
         */
        @JvmStatic
        fun buildUrl(mediaType: MediaConstants.MEDIA_TYPE, id: String?, position: Long, isCatchup: Boolean): String =
            app.deeplink2.DeepLinkBuilder.buildPlaybackLink(mediaType, id, position, isCatchup)

        /**
         * Walks each media entry of each channel and returns the class keys whose templates must
         * be cached: every custom key, plus the primary and secondary classes and every known
         * pair. Channels with an empty media list add nothing, and they also leave the primary and
         * secondary classes unset.
         */
        fun collectMediaClasses(list: List<Channel>): HashSet<Pair<String, String?>> {
            val set = HashSet<Pair<String, String?>>()

            // extract primary and secondary media class
            for (mediaClassMap in list) {
                for (mediaData in mediaClassMap.mediaList) {
                    // The primary and secondary classes are set before the custom check below
                    // within the same iteration, so an entry whose class matches them is already
                    // treated as non-custom.
                    if (primaryMediaClass.isEmpty()) {
                        primaryMediaClass = mediaClassMap.primaryMedia?.media_class ?: ""
                    }
                    if (secondaryMediaClass.isEmpty()) {
                        secondaryMediaClass = mediaClassMap.secondaryMedia?.media_class ?: ""
                    }

                    // cache known (non custom) media classes
                    mediaClassMap.hmmMedia?.let {
                        // Records the channel's hmmMedia class together with its variant, so the
                        // same class under a different variant stays distinct.
                        knownMediaClassPairs.add(Pair(it.media_class, mediaClassMap.mediaVariant))
                    }

                    // Only an entry whose class equals the channel's hmmMedia class keeps the
                    // variant. For example, hmmMedia class "X" with variant "v" gives ("X","v")
                    // for an "X" entry, while a "Y" entry gives ("Y",null).
                    val key: Pair<String, String?> =
                        if (mediaClassMap.hmmMedia != null && mediaData.media_class == mediaClassMap.hmmMedia.media_class) {
                            // use all other values to retrieve custom url template
                            Pair(mediaData.media_class, mediaClassMap.mediaVariant)
                        } else {
                            Pair(mediaData.media_class, null)
                        }

                    // for all unmatched (custom) media classes, map to the default template
                    if (isCustomMediaClass(key)) {
                        // A HashSet, so a key repeated across channels appears once.
                        set.add(key)
                    }
                }
            }

            // add primary and secondary
            if (primaryMediaClass.isNotEmpty()) {
                // The primary and secondary classes are stored without a variant, matching the
                // ("class", null) keys that getUrlTemplate2 turns into "URL_TEMPLATE_<class>".
                set.add(Pair(primaryMediaClass, null))
            }

            if (secondaryMediaClass.isNotEmpty()) {
                set.add(Pair(secondaryMediaClass, null))
            }

            // add known media classes for cache validation
            if (knownMediaClassPairs.isNotEmpty()) {
                // Known pairs are added even when they are not custom, so isCachedStateValid also
                // notices new hmmMedia class and variant combinations.
                set.addAll(knownMediaClassPairs)
            }
            return set
        }

        /**
         * A key is custom only when none of these checks claim it. An empty class is not custom.
         * The primary and secondary classes and the MEDIA_CLASS enum names match ignoring case. A
         * known pair must match exactly, variant included, and the linear OTT config list is
         * compared with exact case.
         */
        fun isCustomMediaClass(key: Pair<String, String?>): Boolean {
            if (StringUtils.isEmpty(key.first)) {
                return false
            }

            if (StringUtils.isNotEmpty(primaryMediaClass) && primaryMediaClass.equals(key.first, ignoreCase = true)) {
                return false
            }

            if (StringUtils.isNotEmpty(secondaryMediaClass) && secondaryMediaClass.equals(key.first, ignoreCase = true)) {
                return false
            }

            // The pair comparison includes the variant, so ("X","v") is known while ("X","w")
            // falls through to the next checks.
            if (knownMediaClassPairs.isNotEmpty() && knownMediaClassPairs.contains(key)) {
                return false
            }

            // media classes configured as linear OTT are not custom
            val linearOttMediaClass = AppManager.dependencies.getClientConfig().getJsonArray("linear_ott_media_class")
            // An empty config array skips this loop, so only the enum names below can still mark
            // the class as non-custom.
            for (i in 0 until linearOttMediaClass.length()) {
                val itemValue = linearOttMediaClass.optString(i)
                if (itemValue == key.first) {
                    return false
                }
            }

            // For example, a key "tv" is not custom when the enum has a TV value, because toString
            // is compared ignoring case.
            for (mediaClass in MediaConstants.MEDIA_CLASS.values()) {
                if (mediaClass.toString().equals(key.first, ignoreCase = true)) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun logDebug(message: String) {
            AppLogger.getInstance().debug("m", message)
        }

        /** [logDebug], under the name the channel-list refresh (app.dispatch.CallbackDispatcher kind 6) logs by. */
        @JvmStatic
        fun log(message: String) = logDebug(message)

        /** [getPlaybackHost], under the name the media init (InitMedia) reads a host by. */
        @JvmStatic
        fun getHost(config: ClientConfig, host: String): String = getPlaybackHost(config, host)

        /** The template with each "{TOKEN}" of [tokens] replaced by its value; other text stays. */
        @JvmStatic
        fun replaceTemplateUrlTokens(template: String?, tokens: Map<String, String>): String {
            // A null template gives "". Each token is replaced everywhere it occurs, in map order:
            // "{H}/x?m={MID}" with H="h" and MID="7" becomes "h/x?m=7".
            var result = template ?: ""
            for ((token, value) in tokens) {
                result = result.replace("{$token}", value)
            }
            return result
        }

        @JvmStatic
        fun getPlaybackHost(config: ClientConfig, host: String): String {
            // Reads the named host from the "playback_hosts" config object. Only when it is empty
            // does it fall back: LIVEHOST uses the live default host, VODHOST and RECORDINGHOST
            // share the VOD default, and any other name returns "".
            var result = config.getJsonObject("playback_hosts").optString(host, "")
            if (StringUtils.isEmpty(result)) {
                if ("LIVEHOST".equals(host, ignoreCase = true)) {
                    result = ClientUtils.getDefaultHost(MediaConstants.MEDIA_TYPE.LIVE)
                } else if ("VODHOST".equals(host, ignoreCase = true) || "RECORDINGHOST".equals(host, ignoreCase = true)) {
                    result = ClientUtils.getDefaultHost(MediaConstants.MEDIA_TYPE.VOD)
                }
            }
            return result
        }
    }

    /**
     * The lifecycle session id the cached templates belong to; isCachedStateValid reports stale
     * state when it differs from the tracker's current id.
     */
    var sessionId: String = ""
    /**
     * The transport media classes seen when the templates were cached; null counts as stale.
     */
    var mediaTransports: HashSet<String>? = null
    /**
     * The media class keys whose templates are cached; a later channel list naming any key outside
     * this set makes the cache stale.
     */
    var mediaClassCache: HashSet<Pair<String, String?>> = HashSet()
    /**
     * Set to true only by onTemplatesLoaded.
     */
    var urlTemplateResolved = false

    var urlTemplateSource: UrlTemplateSource? = null
    var adSource: CancelHandle? = null

    @JvmField
    var directives: HashSet<String> = HashSet(0)
    /**
     * Required by getMediaUrl, which dereferences it with !! and throws when it is unset.
     */
    var mediaInitParams: MediaInitParams? = null

    val mediaClasses = arrayOf(MediaConstants.MEDIA_CLASS.TV, MediaConstants.MEDIA_CLASS.VOD, MediaConstants.MEDIA_CLASS.RECORDING)

    /**
     * Looks up the preference key built from the pair, then falls back to "{MID}" for a custom
     * class, and otherwise returns null. For example, ("TV","hd") reads "URL_TEMPLATE_TV_hd", and
     * ("TV",null) reads "URL_TEMPLATE_TV".
     */
    fun getUrlTemplate2(key: Pair<String, String?>): String? {
        logDebug("get URL Template")

        val mediaClassTemplateKey = "URL_TEMPLATE_" + key.first
        val customMediaClassTemplateKey = (if (StringUtils.isNotEmpty(key.second)) mediaClassTemplateKey + "_" + key.second else mediaClassTemplateKey)
        val template = preferences.getString(customMediaClassTemplateKey, "")

        if (StringUtils.isNotEmpty(template)) {
            return template
        }

        // With "{MID}" as the template, the built URL is simply the filled MID value, which for a
        // custom class is the session's content id.
        if (isCustomMediaClass(key)) {
            return "{MID}"
        }

        return null
    }

    fun buildMediaUrlSingle(mediaClass: Pair<String, String?>): ResultSupplier<String> {
        // An empty class fails at once as an error Single instead of throwing.
        if (StringUtils.isEmpty(mediaClass.first)) {
            return ResultSupplier.error(IllegalArgumentException("No Core API provided or invalid media type"))
        }
        // SingleDefer runs nothing until subscription; the mapper is then attached as a success
        // side effect on the deferred result.
        val templateSource = io.reactivex.rxjava3.internal.operators.single.SingleDefer(UrlTemplateTask(0, this, mediaClass))
        val templateMapper = UrlTemplateMapper(2, this, mediaClass)
        return ResultSupplier.wrap(io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(templateSource, templateMapper))
    }

    /**
     * Main entry point generating media urls for the specified session
     */
    fun getMediaUrl(
        applicationContext: Context,
        mediaSession: PlaybackParams,
        mediaSessionType: MediaSessionType,
        sstValue: String?,
        rendererType: PlayerType,
        initStickySession: Boolean?,
        videoTrackSize: Size,
    ): String {
        // Picks a template source, returning "" when there is none, and fills a parameter map from
        // the session, config, device and profile. It then substitutes the map into the template's
        // base URL and query values under the template's encode directives, joins the query
        // string, and signs the URL with HMAC-SHA1 when conditions allow.
        logDebug("getUrlForParams(mediaSessionType=$mediaSessionType playerType=$rendererType)")

        var urlTemplateSource: UrlTemplateSource? = null

        val client = AppManager.dependencies

        // Load URL template from the channel manifest
        val mediaClass = Pair(mediaSession.getMediaClass(), mediaSession.getMediaVariant())
        val channelId = mediaSession.getChannelId()
        logDebug("getUrlTemplate(${mediaClass.first}, ${mediaClass.second}, $channelId)")
        var manifestChannelData: ChannelData? = null
        val mediaChannelData =
            channelId?.let { client.getEpgChannelManager().getChannel(it) }
        if (mediaChannelData != null) {
            manifestChannelData = mediaChannelData.channelData
        }
        // A channel template from extended metadata is used only when the channel is in the EPG
        // and a client config flag enables it; otherwise the stored templates below are used.
        if (manifestChannelData != null && client.getClientConfig().getBoolean("enable_tivoplus_channel_url_template")) {
            var urlTemplate: String? = ContentUtils.getExtendedMetaValue(
                "em_tivoplus_tv_url_template_ssi",
                manifestChannelData.extended_metadata_attribute)

            if (!StringUtils.isEmpty(urlTemplate)) {

                // A value starting with "base64:" has only its first occurrence of the prefix
                // removed, and the rest is decoded as UTF-8.
                if (urlTemplate!!.startsWith(base64Prefix)) {
                    val base64EncodedUrl = urlTemplate.replaceFirst(base64Prefix, "")
                    urlTemplate = String(Base64.decode(base64EncodedUrl, Base64.DEFAULT), StandardCharsets.UTF_8)
                }

                urlTemplateSource = UrlTemplateSource(urlTemplate)

                val directives = ContentUtils.getExtendedMetaValues(
                    "em_tivoplus_tv_url_template_directives_ssmi",
                    manifestChannelData.extended_metadata_attribute)

                // add any directive tag from server (which only applies to template from EM)
                if (StringUtils.hasItems(directives) && directives != null) {
                    // Server directives are attached only to a template taken from the channel
                    // metadata; stored templates start with whatever directives UrlTemplateSource
                    // gives them.
                    urlTemplateSource.directives.addAll(directives)
                }
            }
        }

        // if no manifest url template, fallback to cached url template or url template from preferences
        if (urlTemplateSource == null) {
            // getUrlTemplate2 yields null only for a non-custom class without a stored template,
            // which leads to the empty return below.
            urlTemplateSource = getUrlTemplate2(mediaClass)?.let { UrlTemplateSource(it) }
        }

        logDebug("URL Template: $urlTemplateSource")

        // Callers receive an empty string rather than an exception when no template exists.
        if (urlTemplateSource == null) {
            LOG.error("url template not available is not available for this media class")
            return ""
        }

        val isCustomMediaClass: Boolean = isCustomMediaClass(mediaClass)
        // For a custom class the content id itself is parsed later as a URL and placed into any
        // {BASEURL} of the template.
        val appendSteamingType: String = if (isCustomMediaClass) mediaSession.getContentId() else ""
        var isDAI = false
        if (mediaSession is LiveMediaSession) {
            // DAI needs a primary media, DAI not disabled for the session, a non-empty ad zone and
            // DAI support reported by MediaErrorUtils; HMM below needs an hmmMedia and its own two
            // checks.
            isDAI = mediaSession.channel.primaryMedia != null && !mediaSession.isDaiDisabled && StringUtils.isNotEmpty(mediaSession.adZone) && MediaErrorUtils.isDaiSupported()
        }
        var isHMM = false
        if (mediaSession is LiveMediaSession) {
            isHMM = mediaSession.channel.hmmMedia != null && !mediaSession.isHmmDisabled && MediaErrorUtils.isHmmDaiSupported()
        }

        // Throws a NullPointerException when requestParams was never set.
        val params: MediaInitParams = mediaInitParams!!
        val appInfo = appInfo

        // Base Variables
        val parameters = HashMap<String, String?>()
        // MID starts as the content id; DAI, HMM and recording sessions overwrite it below, and
        // BASEURL is derived from whichever value is left.
        parameters["MID"] = mediaSession.getContentId()
        parameters["SKUID"] = mediaSession.getSkuId()
        parameters["SWITCHGROUP"] = mediaSession.getSwitchGroup()

        parameters["DRM"] = "native"
        val mvpd = params.operator
        parameters["OPERATOR"] = mvpd

        // Hmm/ Dai Specific
        if (mediaSession is LiveMediaSession) {
            LogHelper.MessageLoader.loadMessage()
            parameters["AD_ZONE"] = if (StringUtils.isNotEmpty(null)) {
                LogHelper.MessageLoader.loadMessage()
                null
            } else {
                // For a live session, AD_ZONE takes the session's ad zone.
                mediaSession.adZone
            }
            if (isDAI) {
                // A null primary media gives an empty MID.
                parameters["MID"] = mediaSession.channel.primaryMedia.let { if (it != null) it.media_id else "" }
                parameters["DAI"] = "true"
            }

            // hmm-dai need more params
            if (isHMM) {
                val liveMediaSession = mediaSession as LiveMediaSession
                val mediaChannelHmm = liveMediaSession.channel
                // Runs after the DAI branch, so when both apply the hmmMedia id wins.
                parameters["MID"] = mediaChannelHmm.hmmMedia.let { if (it != null) it.media_id else "" }
                // Both TV device types map to the set-top-box value, a tablet maps to the tablet
                // value, and every other device maps to the phone value; TIVOPLUS_OPENRTB_DEVTYPE
                // below uses the same rule.
                parameters["FW_DEVICE_TYPE"] =
                    if (AppManager.getDeviceType() != DeviceType.ANDROID_TV && AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                        if (AppManager.getDeviceType() == DeviceType.TABLET) "5-Tablet" else "4-Phone"
                    } else {
                        "7-Set_Top_Box"
                    }

                // contentRating, contentGenre, contentLanguage
                var genCategory = ""
                val cid = liveMediaSession.hmmDaiAds

                val programData: ProgramData? = liveMediaSession.program
                if (programData != null && programData.category != null && !programData.category.isEmpty()) {
                    // Only the first program category is used to choose a rating override.
                    genCategory = liveMediaSession.program!!.category!![0]
                }
                val strContentRating = liveMediaSession.program?.child_protection_rating ?: ""
                val hmmDaiRating = client.getClientConfig().getJsonObject("hmm_dai_rating")
                var contentRating = ""

                // The hmm_dai_rating entry for the ads id is used. Within it the block named by
                // the category is preferred, and "default" is used when that block is missing. Its
                // default_rating applies unless a rating table maps the program's rating.
                if (hmmDaiRating.has(cid)) {
                    val ratingOverride = hmmDaiRating.optJSONObject(cid)
                    val jsonRatingConfig: JSONObject? = if (ratingOverride != null && ratingOverride.has(genCategory)) {
                        ratingOverride.optJSONObject(genCategory)
                    } else {
                        ratingOverride?.optJSONObject("default")
                    }

                    contentRating = jsonRatingConfig?.optString("default_rating") ?: ""
                    val ratingConfig = jsonRatingConfig?.optString("rating_config")

                    if (!ratingConfig.isNullOrBlank()) {
                        // Takes the text between the first and second ':' as the config key, so
                        // "cfg:ratings" reads config "ratings"; a value without ':' throws here.
                        val keyConfiguration = ratingConfig.split(":")[1]
                        val genConfig = client.getClientConfig().getValue(keyConfiguration)

                        // The first table entry containing the program's rating decides; entries
                        // without it are skipped, and when none match the default rating stays.
                        for (ratingConfiguration in genConfig as List<Map<String, String>>) {
                            if (ratingConfiguration.containsKey(strContentRating)) {
                                contentRating = ratingConfiguration[strContentRating] ?: contentRating
                                break
                            }
                        }
                    }
                }
                parameters["FW_CONTENT_RATING"] = contentRating

                // Population of content-language by fetching results from key hmm_dai_ads_language_key defined in the client config

                val locale: String = liveMediaSession.getAudioLanguage()
                val hmmDaiLanguageKey = client.getClientConfig().getJsonObject("hmm_dai_ads_language_key")
                var contentLanguage = ""
                // Reads a "a:b:c" style value: the second part names a config map keyed by audio
                // language, and the last part names the field inside that language's map.
                if (hmmDaiLanguageKey != null && hmmDaiLanguageKey.has(cid)) {
                    val languageObject = hmmDaiLanguageKey.optString(cid)
                    // For example, "x:langs:code" reads config "langs", looks up the session's
                    // audio language in it, then takes that entry's "code" value; a missing
                    // language or field leaves "".
                    val keyConfiguration = languageObject.split(":")[1]
                    val langConfigKey = languageObject.split(":").last()
                    val langSpecificObject = client.getClientConfig().getValue(keyConfiguration)
                    if (langSpecificObject is Map<*, *>) {
                        val langSpecificMap = langSpecificObject as Map<String, Any?>
                        if (langSpecificMap[locale] != null) {
                            val langSpecConfig = langSpecificMap[locale] as Map<String, String>
                            if (langSpecConfig.containsKey(langConfigKey)) {
                                contentLanguage = langSpecConfig[langConfigKey] ?: ""
                            }
                        }
                    }
                }
                parameters["FW_CONTENT_LANG"] = contentLanguage

                // Population of content-genre
                val tivoGenreList = liveMediaSession.program?.genre_list ?: ArrayList()
                val hmmDaiGenre = client.getClientConfig().getJsonObject("hmm_dai_genre")
                var contentGenre = ""
                val genreFilters = ArrayList<String>()
                // The default_genre stands unless at least one of the program's genres maps to a
                // value through the genre table.
                if (hmmDaiGenre.has(cid)) {
                    val genreObject = hmmDaiGenre.optJSONObject(cid)
                    val keyConfiguration = genreObject?.optString("genre_config")?.split(":")?.last() ?: ""
                    contentGenre = genreObject?.optString("default_genre") ?: ""
                    val tivoGenreKey = genreObject?.optString("tivo_genre_key") ?: ""
                    val genreKeyArray = genreObject?.optJSONArray("genre_selection_order")
                    for (genreKey in 0 until (genreKeyArray?.length() ?: 0)) {
                        genreKeyArray?.getString(genreKey)?.let { genreFilters.add(it) }
                    }
                    val allMappedGenres = ArrayList<String>()
                    if (!(keyConfiguration.isBlank() || tivoGenreKey.isBlank() || genreFilters.isEmpty())) {
                        val genConfig = client.getClientConfig().getValue(keyConfiguration) as List<Map<String?, String?>>
                        for (attachedGenre in tivoGenreList) {
                            val genreConfiguration = genConfig.firstOrNull { it[tivoGenreKey].equals(attachedGenre, ignoreCase = true) }
                            // For the table row matching a program genre, the first column listed
                            // in genre_selection_order with a non-blank value in that row is
                            // chosen.
                            val filteredGenre = genreFilters.firstOrNull { genreFilter -> genreConfiguration?.let { it[genreFilter].isNullOrBlank() } == false }
                            val mappedGenre = genreConfiguration?.get(filteredGenre)
                            // Mapped genres are deduplicated ignoring case and keep the program's
                            // genre order.
                            if (!mappedGenre.isNullOrBlank() && allMappedGenres.none { it.equals(mappedGenre, ignoreCase = true) }) {
                                allMappedGenres.add(mappedGenre)
                            }
                        }
                    }
                    if (allMappedGenres.isNotEmpty()) {
                        // For example, genres mapped to "News" and "Sports" give "News,Sports".
                        contentGenre = allMappedGenres.joinToString(",")
                    }
                }
                parameters["FW_CONTENT_GENRE"] = contentGenre

                parameters["CONTENT_ASPECT_RATIO"] = mediaChannelHmm.hmmMedia.let { if (it != null) it.media_aspect_ratio else "" }
                parameters["ADS"] = cid
                parameters["FW_AD_ID_TYPE"] = client.getClientConfig().getString("hmm_fw_ad_id_type")
                val mediaInPlay = liveMediaSession.sessionType
                val strMediaInPlay = mediaInPlay.toString()
                val hmmDaiPlaybackMethodConfig = client.getClientConfig().getJsonObject(
                    "hmm_fw_playback_method"
                )
                // The config value keyed by the session type's name is used, with "default" as the
                // fallback; the playback end value below is chosen the same way.
                val finalPlaybackMethodConfigValue = if (hmmDaiPlaybackMethodConfig.has(strMediaInPlay)) hmmDaiPlaybackMethodConfig.optString(
                    strMediaInPlay,
                    ""
                ) else hmmDaiPlaybackMethodConfig.optString("default", "")
                parameters["FW_PLAYBACK_METHOD"] = finalPlaybackMethodConfigValue
                val playBackStatus: MediaSessionType = mediaInPlay
                val strPlaybackStatus = playBackStatus.toString()
                val hmmDaiPlaybackEndConfig = client.getClientConfig().getJsonObject(
                    "hmm_fw_playback_end"
                )
                val finalPlaybackEndConfigValue = if (hmmDaiPlaybackEndConfig.has(strPlaybackStatus)) hmmDaiPlaybackEndConfig.optString(
                    strPlaybackStatus,
                    ""
                ) else hmmDaiPlaybackEndConfig.optString("default", "")
                parameters["FW_PLAYBACK_END"] = finalPlaybackEndConfigValue
            }
            // Common Code for HMM - DAI
            if (isDAI || isHMM) {
                val liveMediaSession: LiveMediaSession = mediaSession as LiveMediaSession
                val mediaProgramData: ProgramData? = liveMediaSession.program
                // A null program or name gives an empty CONTENT_NAME.
                val programName: String = if (mediaProgramData?.name != null) mediaProgramData.name else ""
                parameters["CONTENT_NAME"] = programName ?: ""

                // Prefers shared_ref_id, then metadata_root_id, and falls back to "" when both are
                // empty or there is no program.
                val refId = if (liveMediaSession.program != null && StringUtils.isNotEmpty(liveMediaSession.program!!.shared_ref_id)) liveMediaSession.program!!.shared_ref_id else if (liveMediaSession.program != null && StringUtils.isNotEmpty(liveMediaSession.program!!.metadata_root_id)) liveMediaSession.program!!.metadata_root_id else ""
                parameters["SHARED_REF_ID"] = refId
            }
            // Channel name and network are set for every live session, whether or not DAI or HMM
            // applies.
            val mediaChannel = (mediaSession as LiveMediaSession).channel
            parameters["CONTENT_CHANNEL"] = mediaChannel.name
            parameters["CONTENT_NETWORK"] = mediaChannel.network
        }

        // Recording
        if (mediaSession is RecordingSource) {
            // A recording session replaces MID with its media id and adds its time window and
            // recording identifiers.
            val recordingSession =
                mediaSession
            parameters["MID"] = recordingSession.getMediaId()
            parameters["STARTTIME"] = recordingSession.getStartTime().toString()
            parameters["ENDTIME"] = recordingSession.getEndTime().toString()
            parameters["RECID"] = recordingSession.getContentId()
            parameters["UID"] = recordingSession.getRecordingUid()
            parameters["SHARDID"] = recordingSession.getShardId()
        }

        // BASEURL is MID plus "&", so MID "abc" gives "abc&"; it is left unset when MID is empty.
        if (StringUtils.isNotEmpty(parameters["MID"])) {
            parameters["BASEURL"] = parameters["MID"] + "&"
        }

        // Info for ad servers
        val devLat = if (ProfileDataStore(0).hasAcceptedAds()) "0" else "1"

        // Accepted ads give devLat "0" and privacy string "1YN-"; otherwise devLat is "1" and the
        // string is "1YY-".
        val uSPriv = if ("1" == devLat) "Y" else "N"
        // The operator is prefixed and the dots become underscores, so operator "op" with version
        // "2.5.1" gives "op2_5_1".
        val appVersion: String = mvpd + params.appVersion.replace(".", "_")
        // Release builds request the video ad unit, and every other build requests a test unit.
        val adUnitType = if (LogHelper.isReleaseBuild) "video" else "test_ad_unit"
        val contentType: String = if (mediaSession.getMediaType() === MediaConstants.MEDIA_TYPE.VOD) "Vod" else "Linear"

        parameters["TIVOPLUS_APPNAME"] = "Example-Player"
        parameters["TIVOPLUS_APP_VERSION"] = appVersion
        parameters["TIVOPLUS_DEV_ID"] = appInfo.deviceId
        parameters["TIVOPLUS_DEV_TYPE"] = params.tivoPlusDeviceType
        parameters["TIVOPLUS_DEV_LAT"] = devLat

        parameters["TIVOPLUS_USPRIVACY"] = "1Y$uSPriv-"
        parameters["TIVOPLUS_OPENRTB_DEVTYPE"] =
            if (AppManager.getDeviceType() != DeviceType.ANDROID_TV && AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                if (AppManager.getDeviceType() == DeviceType.TABLET) "5-Tablet" else "4-Phone"
            } else {
                "7-Set_Top_Box"
            }
        parameters["TIVOPLUS_ADUNIT_TYPE"] = adUnitType
        parameters["TIVOPLUS_CONTENT_TYPE"] = contentType
        parameters["TIVOPLUS_DEVCOUNTRY"] = ClientUtils.getCountryCode()
        // USID and USERSESSION_ID both carry the lifecycle session id.
        parameters["TIVOPLUS_USID"] = LifecycleTracker.getInstance().getSessionId()
        parameters["TIVOPLUS_USERSESSION_ID"] = LifecycleTracker.getInstance().getSessionId()
        parameters["TIVOPLUS_DEVLANG"] = appInfo.getDeviceLanguage()

        val deviceMake: String = params.deviceMake
        parameters["TIVOPLUS_DEVMAKE"] = deviceMake
        parameters["TIVOPLUS_DEVMODEL"] = params.deviceModel
        parameters["TIVOPLUS_DEVBRAND"] = params.deviceBrand
        parameters["TIVOPLUS_DEVMAKEDATE"] = ""
        parameters["TIVOPLUS_MVPD"] = mvpd

        parameters["TIVOPLUS_GDPR"] = ""
        parameters["TIVOPLUS_GDPRCONSENT"] = ""

        parameters["TIVOPLUS_AD_SIZE"] = params.screenSize
        parameters["TIVOPLUS_CONTENTGENRE"] = mediaSession.getGenres()
        parameters["TIVOPLUS_CONTENTLANG"] = mediaSession.getAudioLanguage()
        parameters["TIVOPLUS_CONTENTRATING"] = mediaSession.getChildProtectionRating()
        parameters["TIVOPLUS_PLATFORM"] = "TMIS"

        // For HMM - DAI
        parameters["TIVOPLUS_MANUFACTURING_DATE"] = ""
        parameters["ADUNITTYPE"] = adUnitType
        parameters["APP_VERSION"] = appVersion
        parameters["DEVID"] = appInfo.deviceId
        parameters["DEVLAT"] = devLat
        parameters["DEVTYPE"] = params.deviceType
        parameters["SCREENSIZE"] = params.screenSize
        parameters["MVPD"] = mvpd

        val manager: ProfileManager = AppManager.dependencies.profileManager
        val dma = manager.activeProfileRegion
        // The profile's region and postal code feed the DMA and ZIP_CODE values below.
        val zipcode = manager.getAddressPostalCode()

        parameters["DMA"] = dma
        parameters["ZIP_CODE"] = zipcode
        parameters["DEVICE_AD_ID"] = appInfo.deviceId
        parameters["DEVICE_MAKE"] = deviceMake
        parameters["PLAYER_WIDTH"] = videoTrackSize.width.toString()
        parameters["PLAYER_HEIGHT"] = videoTrackSize.height.toString()
        parameters["APP_NAME"] = params.appName
        val appBundle: String = params.appBundle
        parameters["APP_BUNDLE"] = appBundle
        // The store link format depends on whether the device type is the TV type named here;
        // every other device gets the other store's link.
        val storeUrl = if (DeviceType.FIRE_TV === AppManager.getDeviceType()) "http://www.amazon.com/gp/mas/dl/android?p=" + appBundle else "https://play.google.com/store/apps/details?id=$appBundle"
        parameters["APP_STORE_URL"] = storeUrl
        parameters["DEV_LAT"] = devLat
        parameters["CONTENT_DURATION"] = mediaSession.getDuration().toString()

        // ACCOUNT_ID is used for consumer pulse reporting
        parameters["ACCOUNT_ID"] = if (StringUtils.isNotEmpty(AppPreferences.getInstance().preferences.getString("pref_current_account_id", "NA"))) AppPreferences.getInstance().preferences.getString("pref_current_account_id", "NA") else ""

        // set product
        parameters["PRODUCT"] = "tmisiptv"
        parameters["PLATFORM"] = "android"

        // update model name in parameters
        val modelName = params.deviceModel
        // Lowercasing uses Locale.ROOT, so the result does not depend on the device language.
        parameters["DEVICE"] = modelName.lowercase(
            Locale.ROOT
        )

        // get device specific layout
        val deviceConfig: DeviceUtils =
            AppManager.dependencies.deviceProfile()
        val layoutId: Int =
            if (deviceConfig.isPhone()) R.string.device_type_phone else R.string.device_type_tablet
        // DEVICE_TYPE is the localized resource string for phone or tablet; any device that is not
        // a phone counts as a tablet.
        parameters["DEVICE_TYPE"] = deviceConfig.context.getString(layoutId)

        // Throws when the flag is null. true starts a new shared DAI session id, and false reuses
        // whatever SessionIdHolder already holds, which may be shared with other builds.
        if (initStickySession!!) {
            SessionIdHolder.sessionUuid = UUID.randomUUID().toString()
        }

        parameters["DAI_SESSION_ID"] = SessionIdHolder.sessionUuid


        // add host entries to url params
        val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()
        // Every playback host in the config becomes a parameter; put last, it overrides any
        // earlier parameter of the same name.
        val hostsObject = clientConfig.getJsonObject("playback_hosts")
        val hostsMap = HashMap<String, String>()
        val keysIterator = hostsObject.keys()
        while (keysIterator.hasNext()) {
            val key = keysIterator.next()
            val value = hostsObject.getString(key)
            hostsMap[key] = value
        }
        parameters.putAll(hostsMap)

        // add user and session info
        var info: Map<String, String?> = Collections.emptyMap()
        // User, session and network info is added only for non-custom, non-HMM classes; otherwise
        // the info map stays empty.
        val shouldSetUserInfo = !isCustomMediaClass && !isHMM
        if (shouldSetUserInfo) {
            val networkInfo = NetworkUtil.getNetworkInfo(applicationContext)
            info = mapOf(
                MediaPlaybackParams.UID.getKey() to params.uid,
                MediaPlaybackParams.SESSION_ID.getKey() to params.sessionId,
                MediaPlaybackParams.NETWORK_TYPE.getKey() to networkInfo.networkType.toString(),
                MediaPlaybackParams.PACKAGE_COUNT.getKey() to 1.toString(),
                MediaPlaybackParams.IN_HOME.getKey() to params.inHome,
                MediaPlaybackParams.ANT_ID.getKey() to params.antId,
                MediaPlaybackParams.SST.getKey() to mediaSessionType.toString(),
            )
        }

        // build url
        if (isHMM) {
            // This mutates the template source of this call only, because each call builds its own
            // source.
            urlTemplateSource.directives.add("single_url_encode")
        }

        // add debug params for hmm-dai
        if (isHMM) {
            val debugMode: Boolean? = true
            LogHelper.checkString(R.string.debugmode)
            var debugEnabled = false
            if (debugMode == null) {
                LogHelper.checkString(R.string.propertyEnabledToast)
                debugEnabled = debugMode == null
            }
            if (debugEnabled) {
                val tempMap = HashMap(info)
                tempMap["debug"] = "true"
                info = tempMap
            }
        }

        // The template is split into a base URL and a query map; the loop below writes the filled
        // values back into that same map.
        val urlParser = TemplateParser(urlTemplateSource.template as String)
        val aggregatedQueryParams = urlParser.queryParams

        // Only takes effect when the template contains {BASEURL}; the content id's query
        // parameters are then merged into the template's own.
        if (appendSteamingType.isNotEmpty()) {
            val baseUrlParser = TemplateParser(appendSteamingType)
            val baseUrl = urlTemplateSource.template as String
            if (baseUrl.contains("{BASEURL}")) {
                urlParser.baseUrl = urlParser.baseUrl.replace("{BASEURL}", baseUrlParser.baseUrl)
                urlParser.addQueryParams(baseUrlParser.queryParams)
            }
        }

        val encodeFlags = HashSet<String>()
        val encodeList: HashMap<String, HashSet<String>> = HashMap()

        // These directives become flags that apply to the base URL and to every query value
        // without its own setting.
        if (urlTemplateSource.directives.contains("remove_special_chars")) {
            encodeFlags.add("remove_special_chars")
        }

        // The single query key named here gets an encode set of triple encoding only, replacing
        // the shared flags for that key.
        if (urlTemplateSource.directives.contains("triple_encode_tivokvps")) {
            val tripleEncodeSet =  HashSet(setOf("triple_encode"))
            val adsKvps = encodeList["ads.tivo_kvps"]
            if (adsKvps == null) {
                encodeList["ads.tivo_kvps"] = HashSet(tripleEncodeSet)
            } else {
                adsKvps.addAll(tripleEncodeSet)
            }
        }

        if (urlTemplateSource.directives.contains("single_url_encode")) {
            encodeFlags.add("single_url_encode")
        }

        // When fillTemplate returns null the unfilled base URL is kept.
        TemplateEncoder.fillTemplate(parameters, urlParser.baseUrl, encodeFlags)?.let { encodedBaseUrl ->
            urlParser.baseUrl = encodedBaseUrl
        }

        // Each query value is filled with the parameter map under its key's setting; keys are left
        // as they are.
        for ((key, value) in aggregatedQueryParams) {
            val encodeConfig = encodeList[key] ?: encodeFlags
            val encodedParam = TemplateEncoder.fillTemplate(parameters, value, encodeConfig)
            aggregatedQueryParams[key] = encodedParam
        }

        // The info values are added through the parser, as given and unencoded.
        if (info != null) {
            urlParser.addQueryParams(info)
        }

        var result = urlParser.baseUrl

        // Entries are joined in the map's iteration order, for example base "h/p" with a=1 and b=2
        // gives "h/p?a=1&b=2"; with no entries, no "?" is added.
        if (aggregatedQueryParams.isNotEmpty()) {
            result = "$result?"

            var first = true
            val entryIterator: MutableIterator<*> = aggregatedQueryParams.entries.iterator()

            while(true) {
                if (!entryIterator.hasNext()) {
                    break
                }

                val attribute = entryIterator.next() as Map.Entry<*, *>
                if (!first) {
                    result = "$result&"
                }

                result = "$result${attribute.key}=${attribute.value}"
                first = false
            }
        }

        // Signing happens only for a non-custom class played by the HLS_EXO renderer with a
        // non-empty sstValue, which serves as the HMAC key.
        if (!isCustomMediaClass && rendererType == PlayerType.HLS_EXO && StringUtils.isNotEmpty(sstValue)) {
            val log: Logger = LoggerFactory.getLogger("UrlSigner")
            // The expiry is in epoch seconds, 15 minutes ahead: 900 seconds past now.
            val expire = TimeUtils.currentTimeMillis() / 1000 + 15 * 60
            // the signed part starts right after the "http://" prefix and any further slashes
            var pathStart = result.indexOf("http://")
            if (pathStart >= 0) {
                var step = 7
                while (true) {
                    pathStart += step
                    if (result[pathStart] != '/' || pathStart >= result.length) {
                        break
                    }
                    step = 1
                }
            } else {
                pathStart = 0
            }
            // The scheme part stays outside the signed text and is prepended again to the signed
            // path.
            val authPath = result.substring(pathStart)
            val basePath = result.substring(0, pathStart)
            val hasQuery = authPath.contains("?")
            // For example, "h/p?a=1" becomes "h/p?a=1&E=<expiry>&A=1&K=0&P=1&S=". A path without a
            // query gets "?" instead of "&" before E, and the encoded signature is appended after
            // S=.
            val pathForHMAC = String.format(
                Locale.US, "%s%sE=%d&A=%d&K=%d&P=%s&S=",
                authPath,
                (if (!hasQuery) "?" else "&"),
                expire,
                1,
                0,
                "1",
            )
            // The signed URL is the base path, the signed text and the encoded MAC of that text.
            val signedUrl = try {
                val mac = Mac.getInstance("HmacSHA1")
                mac.init(SecretKeySpec(sstValue!!.toByteArray(StandardCharsets.UTF_8), "HmacSHA1"))
                val sig = mac.doFinal(pathForHMAC.toByteArray(StandardCharsets.UTF_8))
                "${basePath}${pathForHMAC}${StringUtils.encode(sig)}"
            } catch (e: NoSuchAlgorithmException) {
                // A missing algorithm keeps the unsigned URL; an invalid key instead returns the
                // parameter string with an empty S= value.
                log.error("cannot find algorithm : {} : {}", "HmacSHA1", e)
                result
            } catch (e: InvalidKeyException) {
                log.error("cannot generate key for algorithm : {} : {}", "HmacSHA1", e)
               "${basePath}${pathForHMAC}"
            }
            log.debug("ATS URL : $result -> $signedUrl")
            result = signedUrl
        }

        logDebug("Final Media URL: $result")
        return result
    }

    /**
     * The cache is valid only if three checks pass: the stored sessionId still equals the
     * tracker's session id, the transport media classes equal the stored non-null set, and the
     * channel list names no key outside mediaClassCache.
     */
    fun isCachedStateValid(): Boolean {

        val sessionTracker = LifecycleTracker.getInstance()
        val currentSession = sessionId
        val sessionChanged = currentSession != sessionId || currentSession != sessionTracker.getSessionId()

        if (sessionChanged) {
            logDebug("Session ID change detected.")
            return false
        }

        // Set equality is used, so a set with the same members in a different order still counts
        // as unchanged.
        val mediaTransports = MediaErrorUtils.getTransportMediaClasses()
        if (this.mediaTransports == null || this.mediaTransports != mediaTransports) {
            logDebug("Media transport changes detected.")
            return false
        }

        // collectMediaClasses also updates the companion's primary, secondary and known class
        // state as a side effect of this check.
        val map = collectMediaClasses(AppManager.dependencies.epgChannelManager.getChannelList())
        if (!mediaClassCache.containsAll(map)) {
            logDebug("New channel media classes detected.")
            return false
        }

        return true
    }

    /** The URL template of a media class key ([getUrlTemplate2]), under the name the session's media choice reads it by. */
    fun lookup(key: Pair<String, String?>): String? = getUrlTemplate2(key)

    /** The playback URL of a session ([getMediaUrl]), under the name session3 PlaybackSession builds it by. */
    fun buildUrl(
        applicationContext: Context,
        mediaSession: PlaybackParams,
        mediaSessionType: MediaSessionType,
        sstValue: String?,
        rendererType: PlayerType,
        initStickySession: Boolean?,
        videoTrackSize: Size,
    ): String = getMediaUrl(applicationContext, mediaSession, mediaSessionType, sstValue, rendererType, initStickySession, videoTrackSize)

    /** The one subscription to the channel list changes (ChannelSyncTask renews it). */
    var channelListDisposable: CancelHandle? = null

    /** The media init's request parameters ([mediaInitParams]), which InitMedia sets before any template request. */
    var requestParams: MediaInitParams?
        get() = mediaInitParams
        set(value) {
            mediaInitParams = value
        }

    /** The backend's template service. */
    private val templateApi
        get() = AppManager.dependencies.defaultConnectorProvider.get().coreServices

    /** Asks the backend for one media class's URL template (request type "url"). */
    private fun fetchTemplate(mediaClass: String, requestType: String): String? {
        // blockingGet holds the calling thread until the backend answers and throws when the
        // request fails.
        val info = AppManager.getAppInfo()
        return templateApi.getTemplate(mediaClass, requestType, AppManager.getDeviceTypeName(), info.appVersion, null,
            info.localeTag, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, "android", "false", 0, "launch_sequence")
            .blockingGet().template
    }

    /** Fetches the URL template of [mediaClass] and stores it as "URL_TEMPLATE_<class>", where [getUrlTemplate2] reads it. */
    fun fetchTemplates(mediaClass: String): rx.Completable = rx.Completable.fromAction {
        // The fetch runs when the Completable is subscribed; an empty template fails it without
        // touching preferences.
        val template = fetchTemplate(mediaClass, "url")
        if (StringUtils.isEmpty(template)) throw IllegalStateException("No URL template for $mediaClass")
        preferences.edit().putString("URL_TEMPLATE_$mediaClass", template).apply()
    }

    /** Completes when a URL template of [mediaClass] is stored from an earlier start, else fails. */
    fun loadCachedTemplates(mediaClass: MediaConstants.MEDIA_CLASS): rx.Completable = rx.Completable.fromAction {
        // Only checks that a template is present; it neither reads it into memory nor validates
        // it.
        if (StringUtils.isEmpty(preferences.getString("URL_TEMPLATE_$mediaClass", ""))) {
            throw IllegalStateException("No cached URL template for $mediaClass")
        }
    }

    /** The URL templates of the custom media classes that the channel list named (see [collectMediaClasses]). */
    val templateSource = CustomTemplateSource()

    inner class CustomTemplateSource {
        /** Emits once: each custom class's preference key ("URL_TEMPLATE_<class>[_<variant>]") and its template. */
        fun fetch(): rx.Observable<Map<String, String>> = rx.Observable.fromCallable {
            // Each request blocks in turn, and a class whose template is empty is simply left out
            // of the map.
            val templates = HashMap<String, String>()
            for (key in collectMediaClasses(AppManager.dependencies.epgChannelManager.getChannelList())) {
                // The variant is sent as the request type when present, otherwise "url".
                val template = fetchTemplate(key.first, key.second ?: "url")
                if (!StringUtils.isEmpty(template)) {
                    // The name matches getUrlTemplate2's key format, so a saved template is found
                    // by the same pair: ("X","v") becomes "URL_TEMPLATE_X_v".
                    val name = "URL_TEMPLATE_" + key.first + if (StringUtils.isNotEmpty(key.second)) "_" + key.second else ""
                    templates[name] = template!!
                }
            }
            templates
        }
    }

    /** Stores the custom classes' templates that [templateSource] fetched. */
    fun saveTemplates(templates: Map<String, String>): rx.Completable = rx.Completable.fromAction {
        // All entries go into one editor and are written with a single asynchronous apply.
        val editor = preferences.edit()
        for ((name, template) in templates) editor.putString(name, template)
        editor.apply()
    }

    /** Every template request of the media init has ended: URLs can be built from now on. */
    fun onTemplatesLoaded() {
        // Nothing here resets it, so it stays true for the life of this instance.
        urlTemplateResolved = true
    }

    /** Whether a refresh of the templates after a channel list change is running (media.MediaUrlRefreshAction). */
    @Volatile
    var refreshing = false

    /** [refreshing], under the name app.dispatch.CallbackDispatcher kind 6 asks it by before it starts another. */
    fun isRefreshing(): Boolean = refreshing
}
