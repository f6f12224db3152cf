
/*
 * Gathers the app's shared helper functions into one singleton object, callable from Java as
 * statics through @JvmStatic. Most of them are yes/no gates: they read a switch from the client
 * config held by AppManager.dependencies, and some also check the device type, the active
 * profile's UX mode or whether the user is in home. Other helpers work out resume positions and
 * durations from the profile's recents cache, build recents items and query strings, track the
 * last watched channels per profile, and delete app files. The only state the object keeps is the
 * click-guard timestamp; everything else is read afresh from AppManager on each call, so
 * AppManager and its dependencies must be set up before these run. The aliases near the end expose
 * the same values under both property and function names, and @JvmName keeps their JVM signatures
 * apart.
 */
package com.symerex.client.connect.core.util

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.audio.AudioTrackLabel
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOption
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import alert.ErrorAlert
import debug.DebugFlags
import app.di2.AppComponent
import app.lineup.LineupUtils
import app.playback.PlaybackSessionModel
import app.content3.RecentsItem
import app.sort.OrderComparator
import app.config.IntMapListTypeToken
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import java.util.Comparator
import java.util.LinkedList
import java.util.MissingResourceException
import org.json.JSONException

object ClientUtils {

// Common util methods.
const val DEFAULT_INT = 0

/**
 * Reads "deeplink" from the config's "winter_olympics_menu" object; a JSONException, such as a
 * missing key, is logged and gives the empty string.
 */
@JvmStatic fun getWinterOlympicsDeeplink(): String {
    val clientConfig = AppManager.dependencies.getClientConfig()
    try {
        return clientConfig.getJsonObject("winter_olympics_menu")!!.getString("deeplink")
    } catch (e: JSONException) {
        AppLogger.getInstance().error("TAG", "Error reading winter olympics deeplink: {}", e)
    }
    return ""
}

/**
 * True only inside the configured time window, and only for a profile that is in neither lite nor
 * bte1 UX mode while the screen API switch is on.
 */
@JvmStatic fun isWinterOlympicsActive(): Boolean {
    val profileManager = AppManager.dependencies.getProfileManager()
    val clientConfig = AppManager.dependencies.getClientConfig()
    val usePcdScreenApi = clientConfig.getBoolean("use_pcd_screen_api")
    if (profileManager.isLiteUXMode() || profileManager.isBte1UXMode() || !usePcdScreenApi) {
        // Winter olympics is not active for lite or bte1 UX mode
        // Or without screen API
        return false
    }
    // The config's start_time and end_time must be in the same unit as TimeUtils.getCurrentTime
    // for this comparison to hold.
    val now = TimeUtils.getCurrentTime()
    try {
        val startTime =
            clientConfig.getJsonObject("winter_olympics_menu")!!.getLong("start_time")
        val endTime = clientConfig.getJsonObject("winter_olympics_menu")!!.getLong("end_time")
        // Both ends are inclusive: with start 100 and end 200, now = 200 gives true and now = 201
        // gives false.
        return if (now < startTime || now > endTime) {
            false
        } else {
            true
        }
    } catch (e: JSONException) {
        // A malformed or incomplete window logs the error and falls through to false, so the
        // feature stays off.
        AppLogger.getInstance().error("TAG", "Error parsing winter olympics config: {}", e)
    }
    return false
}

@JvmStatic fun isAuthenticated(): Boolean {
    return AppManager.dependencies.getAuthController().isAuthenticated
}

/**
 * Does nothing for a null view or when the input method manager is not active; flag 0 hides the
 * keyboard unconditionally.
 */
@JvmStatic fun hideKeyboard(view: View?) {
    if (view != null) {
        val inputMgr =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMgr != null && inputMgr.isActive) {
            inputMgr.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

/**
 * Unlike most gates here, this one tolerates AppManager.dependencies being null and answers false
 * in that case.
 */
@JvmStatic fun is24HourTimeFormatEnabled(): Boolean {
    val dependencies = AppManager.dependencies
    return if (dependencies != null) {
        dependencies.getClientConfig().getBoolean("enable_time_format_24hrs")
    } else false
}

@JvmStatic fun isTabletLayout(): Boolean {
    return AppManager.appContext!!.resources.getBoolean(R.bool.isTablet)
}

/**
 * A null channel is never blacked out. Otherwise the metadata flag is checked first, then the
 * blackout manager's cached segments.
 */
@JvmStatic fun isChannelBlackedOut(channel: Channel?): Boolean {
    if (channel == null) {
        return false
    }

    DebugFlags.readFlag(2132018519)
    val supported =
        ContentUtils.getExtendedMetaValue(
            "em_blackout_supported_bsi",
            channel.extendedMetadata
        )
    // toBoolean accepts "true" in any letter case; any other value, or a missing one, moves on to
    // the segment cache.
    if (supported != null && supported.toBoolean()) {
        // Channel Blackout is supported through em_blackout_supported_bsi field in stream
        return true
    }
    val dependencies = AppManager.dependencies
    if (dependencies != null) {
        // Check the blackout segments stored for this channel
        val manager = dependencies.blackoutManagerProvider.get()
        val channelId = channel.id
        // The cache is keyed by channel id; a channel counts as blacked out only if its segment
        // list exists and is non-empty.
        val segmentsByChannel = manager.segmentCache.segmentsByChannel as LinkedHashMap<String, *>
        if (segmentsByChannel.containsKey(channelId)) {
            val segments = segmentsByChannel[channelId] as LinkedList<*>?
            if (segments != null && !segments.isEmpty()) {
                return true
            }
        }
    }
    return false
}

/**
 * A null channel gives false; otherwise the result depends only on whether the vending manager
 * finds an offer for the channel's SKU ids.
 */
@JvmStatic fun isChannelPurchased(channel: Channel?): Boolean {
    if (channel != null) {
        val offer = VendingManager.getInstance().findOfferId(channel.skuIds)
        // The comparison gives true exactly when an offer was found and false when none was.
        return if (offer != null) VendingManager.PurchaseStatus.PURCHASED == VendingManager.PurchaseStatus.PURCHASED else VendingManager.PurchaseStatus.NOT_PURCHASED == VendingManager.PurchaseStatus.PURCHASED
    }
    return false
}

@JvmStatic fun isBlockedByParentalRating(
    clientConfig: ClientConfig,
    data: ContentData,
    profileManager: ProfileManager
): Boolean {
    // Get parental rating from card
    val parentalRating = TemplateFormatter.format(data, "{parental_guidance_rating}")
    // With parental controls off, nothing is ever blocked, whatever the rating.
    if (profileManager.isParentalControlsEnabled) {
        val blockedRatingsList: String? = clientConfig.getString("blocked_child_protection_ratings")
        // An empty or missing blocked-ratings list blocks nothing.
        if (StringUtils.isNotEmpty(blockedRatingsList)) {
            val ratingRegex = StringUtils.splitToList(blockedRatingsList)
            // The card's formatted rating must equal one of the split entries exactly; it is a
            // list lookup, not a pattern match.
            return ratingRegex.contains(parentalRating)
        }
    }
    return false
}

/**
 * Soft delete follows the same pattern: enabled only when the server supports the recording
 * enhancements APIs and the config switch is also on.
 */
@JvmStatic fun isDndTaggingEnabled(): Boolean {
    if (isRecordingEnhancementsSupported()) {
        DebugFlags.isFlagSet(2132018605)
    }
    return isRecordingEnhancementsSupported() && AppManager.dependencies.getClientConfig()
        .getBoolean("enable_dnd_tagging")
}

@JvmStatic fun hasActiveSession(): Boolean {
    return AppManager.dependencies.getDrmManager().hasActiveSession()
}

/**
 * Read by the DND, soft-delete and related recording gates as their shared precondition.
 */
@JvmStatic fun isRecordingEnhancementsSupported(): Boolean {
    DebugFlags.isFlagSet(2132018667)
    return AppManager.dependencies.getClientConfig().getBoolean("server_supports_recording_enhancements_apis")
}

/**
 * Server capabilities are parsed from the config's "server_capabilities" object; if that object is
 * missing, enhanced recommendations count as unsupported.
 */
@JvmStatic val isEnhancedRecommendationsSupported: Boolean
    get() {
        val capability =
            AppManager.dependencies.getClientConfig()
                .getObject(ServerCapabilities::class.java, "server_capabilities") as ServerCapabilities?
        return capability != null && capability.enhanced_recommendations_support
    }

/**
 * Answers whether the user holds any of the configured external local channel offers, with an
 * optional rule that hides them outside the home.
 */
@JvmStatic fun hasExternalLocalChannelOffer(clientConfig: ClientConfig): Boolean {
    DebugFlags.readFlag(2132018513)
    // This early exit needs all three conditions: the feature flag is on, the in-home check is
    // required, and the user is out of home.
    if (FeatureFlags.enableExternalLocalChannels && clientConfig.getBoolean(
            "enable_in_home_check_for_external_local_channels"
        ) && isUserOutOfHome()
    ) {
        // User is out of home and the feature flag enables In home check for external local channel
        return false
    }
    // With the feature flag off, no offer ever counts and the result is false.
    if (FeatureFlags.enableExternalLocalChannels) {
        // User is in home or out of home and the feature flag disables In home check for external local channel
        val offerIds = clientConfig.getJsonArray("external_local_channels_offer_ids")
        // Stops at the first listed offer id that resolves to a purchased offer; ids the vending
        // manager does not know are skipped.
        for (i in 0 until offerIds.length()) {
            val offerId = offerIds.optString(i)
            val offer = VendingManager.getInstance().getOffer(offerId)
            if (offer != null && offer.isPurchased) {
                return true
            }
        }
    }
    return false
}

/**
 * Favorites mode is offered only on Fire TV, only with the config switch on, and never in lite UX
 * mode.
 */
@JvmStatic fun isFavoritesModeAvailable(): Boolean {
    return if (AppManager.isFireTV && AppManager.dependencies.getClientConfig()
            .getBoolean("favorites_mode_supported") &&
        !AppManager.dependencies.getProfileManager().isLiteUXMode()
    ) {
        true
    } else false
}

/**
 * HPT needs the screen API switch as well as its own switch.
 */
@JvmStatic fun isHptEnabled(): Boolean {
    return isPcdScreenApiEnabled() && AppManager.dependencies.getClientConfig().getBoolean("enable_hpt")
}

/**
 * Autologin through HSN applies only to managed builds.
 */
@JvmStatic fun isHsnAutologinEnabled(): Boolean {
    return DefaultOptions.defaults.isManaged && AppManager.dependencies.getClientConfig().getBoolean("hsn_autologin_enabled")
}

/**
 * On Fire TV, an enabled debug flag reader forces autologin on without consulting the config;
 * other device types never autologin.
 */
@JvmStatic fun isAutologinEnabled(): Boolean {
    if (AppManager.isFireTV) {
        if (DebugFlags.FlagReader.isEnabled()) {
            return true
        }
        return AppManager.dependencies.getClientConfig().getBoolean("autologin_enabled")
    }
    return false
}

@JvmStatic fun isPcdScreenApiEnabled(): Boolean {
    DebugFlags.isFlagSet(2132018649)
    return AppManager.dependencies.getClientConfig().getBoolean("use_pcd_screen_api")
}

/**
 * The map must be non-empty and "ref_types" must be a non-empty String containing "channel"
 * anywhere; for example, "program,channel" matches.
 */
@JvmStatic fun isChannelReference(references: HashMap<Any?, Any?>): Boolean {
    return StringUtils.isNotEmptyMap(references) &&
        StringUtils.isNotEmpty(references["ref_types"] as CharSequence?) &&
        (references["ref_types"] as String).contains("channel")
}

@JvmStatic fun isRetaReportingEnabled(): Boolean {
    return AppManager.dependencies.getClientConfig().getBoolean("reta_reporting_enabled")
}

/**
 * Because the local is fixed to true, the result is exactly the
 * "enable_scheduled_recording_api_support" switch.
 */
@JvmStatic fun isScheduledRecordingApiSupported(): Boolean {
    val isRecordingEnhancementsSupported = true
    DebugFlags.readFlag(2132018661)
    if (isRecordingEnhancementsSupported == null) {
        DebugFlags.readFlag(2132018617)
    }
    var isConfigEnabled = false
    if (isRecordingEnhancementsSupported) {
        isConfigEnabled =
            AppManager.dependencies.getClientConfig().getBoolean("enable_scheduled_recording_api_support")
    }
    return isConfigEnabled
}

@JvmStatic fun isSinglePassAuthSupported(clientConfig: ClientConfig): Boolean {
    DebugFlags.readFlag(2132018670)
    return clientConfig.getBoolean("support_single_pass_auth")
}

/**
 * Whether searches look only at what airs now (a one-minute window from the rounded now) rather than the past week
 * (core.search.SearchModel's movie and episode searches); the client config's "search_short_time_window" flag.
 */
@JvmStatic fun useShortTimeWindow(): Boolean =
    AppManager.dependencies.getClientConfig().getBoolean("search_short_time_window")

/**
 * A missing capabilities object, or one without timezone filter support, gives false.
 */
@JvmStatic fun isTimezoneFilterSupported(): Boolean {
    val capability =
        AppManager.dependencies.getClientConfig()
            .getObject(ServerCapabilities::class.java, "server_capabilities") as ServerCapabilities?
    return if (capability != null && capability.timezone_filter_support) {
        true
    } else {
        DebugFlags.readFlag(2132018589)
        false
    }
}

/**
 * Both checks must pass: server support for the recording enhancements APIs and the
 * "enable_soft_delete" switch.
 */
@JvmStatic fun isSoftDeleteEnabled(): Boolean {
    if (isRecordingEnhancementsSupported()) {
        DebugFlags.isFlagSet(2132018619)
    }
    return isRecordingEnhancementsSupported() && AppManager.dependencies.getClientConfig()
        .getBoolean("enable_soft_delete")
}

/**
 * Inverts the profile manager's in-home state and logs it at debug level on every call.
 */
@JvmStatic fun isUserOutOfHome(): Boolean {
    val isUserOutOfHome: Boolean = !AppManager.dependencies.getProfileManager()
        .isUserInHome
    AppLogger.getInstance().debug("k", "User out of home: {}", isUserOutOfHome)
    return isUserOutOfHome
}

// Restricted mode: the user is out of home and the profile holds no out-of-home rights.
@JvmStatic fun isRestrictedMode(): Boolean {
    return isUserOutOfHome() && AppManager.dependencies.getProfileManager().isUserRestrictedInOOH()
}

/**
 * Each line starts with a newline, so the joined lines can be appended straight after an error
 * title.
 */
@JvmStatic fun formatLogLine(title: String, value: String): String {
    return "\n$title : $value"
}

/**
 * Gathers the login state, startup sequence state, token validity, active profile and screen
 * history into one report. It logs that report and records it as a non-fatal exception, without
 * throwing.
 */
@JvmStatic fun logAppState(errorTitle: String) {
    val dependencies = AppManager.dependencies

    // get app state variables
    val loginState = dependencies.getLoginController().loginStatus
    // Requires AppManager.appLifecycle to be set; the !! fails otherwise.
    val startupStatus = AppManager.appLifecycle!!.startupSequence.state
    val isLoggedIn: Boolean = dependencies.getLoginController().authController.isAuthenticated
    val profileId = dependencies.getProfileManager().activeProfileId
    val startupPageHistory = AppLogger.getInstance().screenViewInfo
    val currPlayerSessionGuid: String = LifecycleTracker.getInstance().sessionSaveTime.toString()
    val currPlayerSessionContentGuid: String = LifecycleTracker.getInstance().sessionId.toString()

    // build log
    val sb = (
        formatLogLine(
            "Startup sequence state",
            startupStatus.name
        ) +
            formatLogLine("Current app status", loginState.name) +
            formatLogLine("Valid access token?", isLoggedIn.toString()) +
            formatLogLine("Active profile ID", profileId) +
            formatLogLine(
                "Previous screen",
                startupPageHistory.PreviousScreenName
            ) +
            formatLogLine("Current screen", startupPageHistory.ScreenName) +
            formatLogLine(
                "Current Session Save Time",
                currPlayerSessionGuid
            ) +
            formatLogLine("Current Session ID", currPlayerSessionContentGuid)
        )
    // log and crash report
    AppLogger.getInstance().error(
        "k",
        errorTitle + sb
    )
    // The exception is only handed to Crashlytics as a record and is never thrown.
    Crashlytics.recordException(IllegalStateException(errorTitle + sb))
}

/**
 * Deletes every entry in the app's data directory (the parent of the cache dir) whose name does
 * not match a keep pattern.
 */
@JvmStatic fun clearAppDataExcept(context: Context, keep: Array<String>) {
    val cacheDir = context.cacheDir
    val appDir = File(cacheDir.parent)
    if (appDir.exists()) {
        val children = appDir.list() ?: return
        for (s in children) {
            var keepFile = false
            for (pK in keep) {
                // A keep entry matches on case-insensitive equality or as a regex matching the
                // whole name; for example, "lib.*" keeps "lib" and "libfoo" but not "mylib". An
                // invalid regex throws here.
                if (s.equals(pK, ignoreCase = true) || s.matches(
                        pK.toRegex()
                    )
                ) {
                    AppLogger.getInstance()
                        .debug("k", "**************** skip file /data/data/APP_PACKAGE/{} from deleted ***************", s)
                    keepFile = true
                    break
                }
            }
            // Unkept entries are removed depth-first, directories included.
            if (!keepFile) {
                val fileDeleted = File(appDir, s)
                deleteRecursively(fileDeleted)
                AppLogger.getInstance()
                    .info("k", "**************** File /data/data/APP_PACKAGE/{} DELETED *******************", s)
            }
        }
    }
}

@JvmStatic fun isNotAndroidTv(): Boolean {
    return AppManager.deviceType != DeviceType.ANDROID_TV
}

@JvmStatic fun isPhone(): Boolean {
    return AppManager.deviceType == DeviceType.MOBILE
}

/**
 * A null str never matches, since equals with null is false.
 */
@JvmStatic fun containsIgnoreCase(str: String?, list: List<String>): Boolean {
    for (s in list) {
        if (s.equals(str, ignoreCase = true)) return true
    }
    return false
}

/**
 * Keeps the per-profile history of the last and previous watched channels. Without an active
 * profile id, nothing is stored or logged.
 */
@JvmStatic fun storeLastViewedChannel(channel: Channel) {
    val activeProfileId = AppManager.dependencies.getProfileManager()
        .activeProfileId
    if (!StringUtils.isEmpty(activeProfileId)) {
        val profileDataManager =
            LocalProfileDataManager(AppManager.dependencies.getAppPreferences())

        // Find Previous Watched Channel for this active profile
        val currentProfileData =
            profileDataManager.findProfile(activeProfileId)
        if (currentProfileData != null) {
            // The previous channel is moved on only when the last channel is set, differs from the
            // new one, and differs from the current previous one.
            if (StringUtils.isNotEmpty(currentProfileData.last_channel_id)
                // If the last watched channel is not same as the selected one
                &&
                !currentProfileData.last_channel_id.equals(channel.id)
                // If the last two channels are not same
                &&
                !currentProfileData.last_channel_id.equals(currentProfileData.previous_channel_id)
            ) {
                // Example: last = A and previous = B; selecting C sets previous = A and last = C.
                // Selecting A again leaves previous as B.
                currentProfileData.previous_channel_id = currentProfileData.last_channel_id!!
            }
            // Store new last watched
            currentProfileData.last_channel_id = channel.id
            // The new id is also added to the profile's list of watched channel ids.
            currentProfileData.addLastWatchedChannelId(currentProfileData.last_channel_id)
            // The profile must be updated in the manager before saveProfiles, or the save writes
            // the old data.
            profileDataManager.updateProfile(currentProfileData)
            profileDataManager.saveProfiles()
        }
        AppLogger.getInstance().debug(
            "k",
            "Stored last viewed (Channel {} - {}) to account id : {}",
            channel.channelNumber,
            channel.name,
            AppManager.dependencies.getProfileManager()
                .activeProfileAccountId
        )
    }
}

/**
 * A plain file is just deleted. A directory has its children removed first, because delete only
 * removes empty directories.
 */
@JvmStatic fun deleteRecursively(directory: File): Boolean {
    if (directory.isDirectory) {
        // An unlistable directory counts as a failure.
        val fileNames = directory.list() ?: return false
        for (filename in fileNames) {
            val deleteSuccess = deleteRecursively(File(directory, filename))
            AppLogger.getInstance()
                .debug("k", "file deleted:{}", filename)
            // Stops at the first child that fails and returns false, leaving the remaining entries
            // in place.
            if (!deleteSuccess) {
                return false
            }
        }
    }
    return directory.delete()
}

@JvmStatic fun sendCloseAppBroadcast() {
    // Sent only through LocalBroadcastManager, so only receivers registered in this app's process
    // get it.
    val pCloseAppBroadCastIntent = Intent("com.symerex.mobiconnect.CLOSE_APP")
    LocalBroadcastManager.getInstance(AppManager.appContext!!)
        .sendBroadcast(pCloseAppBroadCastIntent)
}

/**
 * A null param gives ""; if encoding fails, the result is null. Form encoding turns spaces into
 * "+".
 */
@JvmStatic fun urlEncode(param: String?): String? {
    if (param == null) {
        return ""
    }
    var encodeStr: String? = null
    try {
        encodeStr = URLEncoder.encode(param, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        AppLogger.getInstance()
            .error("k", "Failed to encode param with exception {}", e.message)
    }
    return encodeStr
}

/**
 * Reads the v5.2 API switch from the same server capabilities object; a missing object gives
 * false.
 */
@JvmStatic val isV52ApiSupported: Boolean
    get() {
        val capabilities =
            AppManager.dependencies.getClientConfig()
                .getObject(ServerCapabilities::class.java, "server_capabilities") as ServerCapabilities?
        return capabilities != null && capabilities.use_v5_2_api
    }

/**
 * Hours are not wrapped at 24. For example, 3725 s gives "1:02:05" and 125 s gives "2:05".
 */
@JvmStatic fun formatDuration(durationInSeconds: Long): String {
    val seconds = (durationInSeconds % 60).toInt()
    val minutes = (durationInSeconds / 60).toInt() % 60
    val hours = (durationInSeconds / 3600).toInt()
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%d:%02d", minutes, seconds)
    }
}

/**
 * The alert is non-cancelable, so it is dismissed only through its listener's actions.
 */
@JvmStatic fun showAuthErrorAlert(
    errorAlertGenerator: MobiAuthErrorAlertGenerator,
    listener: ErrorAlert.ErrorListener?
) {
    val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
    builder.titleId = errorAlertGenerator.title
    builder.messageId = errorAlertGenerator.message
    builder.setCode(errorAlertGenerator.code)
    builder.makeNonCancelable()
    builder.listener = listener
    builder.showAlert()
}

/**
 * Device type is checked before build options, so a managed Fire TV build still reports the Fire
 * TV variant. Managed takes precedence over Play Store, and OEM is what remains.
 */
@JvmStatic fun getBuildVariantName(): String? {
    return if (AppManager.deviceType === DeviceType.FIRE_TV) {
        Constants.BuildVariant.FIRE_TV.getVariantName()
    } else {
        val buildOptions = DefaultOptions.defaults
        if (buildOptions.isManaged) {
            Constants.BuildVariant.CHAMELEON.getVariantName()
        } else if (buildOptions.isPlayStore) {
            Constants.BuildVariant.PLAY_STORE.getVariantName()
        } else {
            Constants.BuildVariant.OEM.getVariantName()
        }
    }
}

@JvmStatic val isShowUnsubscribedContent: Boolean
    get() {
        val showUnsubscribedContent =
            AppManager.dependencies.getClientConfig().getBoolean("show_unsubscribed_content")
        DebugFlags.readFlag(2132018668)
        return showUnsubscribedContent
    }

/**
 * On API 23 and up, the color is resolved against the context's theme; older versions use the
 * theme-less lookup.
 */
@TargetApi(Build.VERSION_CODES.M)
@JvmStatic fun getColorCompat(context: Context, colorResId: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.resources.getColor(colorResId, context.theme)
    } else {
        context.resources.getColor(colorResId)
    }
}

/**
 * Builds a recents entry for the content at the given stream position, stamping it with the
 * current time.
 */
@JvmStatic fun buildRecentsItem(data: ContentData, position: Long): RecentsListItem {
    val item = RecentsListItem()
    item.ref_id = data.contentId
    item.ref_type = data.refType
    item.current_stream_position = position.toString()
    item.category = StringUtils.join(",", data.getCategories())
    item.creation_time = TimeUtils.getCurrentTimeMillis()
    item.em_format = data.emFormat

    // Duration
    val recording = data.recording
    if (recording != null) {
        // A recording's duration comes from its time range, or from now minus its start while it
        // is still ongoing.
        item.duration = getRecordingDuration(recording).toString()
    } else {
        item.duration = data.duration.toString()
    }
    // Both values are parsed back from the strings just stored, so the completion test uses
    // exactly what the item holds.
    val streamPosition = java.lang.Long.parseLong(item.current_stream_position)
    val duration = java.lang.Long.parseLong(item.duration)
    // Counts as watched from 95% on; for example, a duration of 1000 is completed at position 950
    // and not at 949.
    item.completed = (duration * 0.95 <= streamPosition.toDouble())

    // Lineup
    if (StringUtils.isNotEmptyList(data.lineups) && !data.lineups.isEmpty()) {
        // Only the first lineup is kept; with none, the item stores the empty string.
        item.lineup = data.lineups[0]
    } else {
        item.lineup = ""
    }

    // Series Info
    if (StringUtils.isNotEmpty(data.seriesId)) {
        item.series_id = data.seriesId
    }
    // Shared Reference ID
    if (StringUtils.isNotEmpty(data.getSharedRefId())) {
        item.shared_ref_id = data.getSharedRefId()
    }
    return item
}

/**
 * Returns the text between the first and second colons of a "config:" key: "config:foo:bar" gives
 * "foo" and "config:" gives "". A key without the prefix also gives "".
 */
@JvmStatic fun extractConfigKey(key: String): String {
    var result = ""
    if (key.startsWith("config:")) {
        val configTypes = key.split(":").toTypedArray()
        if (configTypes.size > 1) {
            result = configTypes[1]
        }
    }
    return result
}

/**
 * Returns "" if the package lookup fails; the trim removes every whitespace or control character
 * up to a space.
 */
@JvmStatic fun getAppVersionName(context: Context): String {
    var version = ""
    try {
        val packageManager = context.packageManager.getPackageInfo(context.packageName, 0)
        version = packageManager.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        AppLogger.getInstance().error("k", e.message)
    }
    return version.trim { it <= ' ' }
}

/**
 * The watched-position bar's range for [content], in ms: from 0 to its duration (ContentData holds
 * seconds); no content gives 0 to 0. The series/episode details header is its only caller.
 */
@JvmStatic fun getMediaDurationMs(content: ContentData?): IntArray =
    intArrayOf(0, ((content?.duration ?: 0L) * 1000L).toInt())

/**
 * Normally uses the duration from the media session metadata in ms. An ongoing recording instead
 * gets a length worked out from its start time.
 */
@JvmStatic fun getMediaDurationMs(model: PlaybackSessionModel?, controller: MediaControllerCompat): Int {
    val duration: Int = controller.metadata.getLong(
        MediaMetadataCompat.METADATA_KEY_DURATION
    ).toInt()
    if (model != null && model.mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
        val recording = model.getRecording()
        if (recording != null && "ongoing".equals(recording.recording_status, ignoreCase = true)) {
            val modelData = model.getProgramData()
            var startTime = recording.start_time
            var endTime = recording.end_time
            // When the session has program data, its start and end times override the recording's
            // own times.
            if (modelData != null) {
                startTime = modelData.start_time
                endTime = modelData.end_time
            }
            val recEndTime = recording.recording_end_time
            // Example: start 1000 and recording_end_time 2800 (seconds) give 1,800,000 ms. If the
            // recording end is not past the start, the scheduled end is used instead.
            return if (recEndTime > startTime) {
                (recEndTime - startTime).toInt() * 1000
            } else (endTime - startTime).toInt() * 1000
        }
    }
    return duration
}

/**
 * Builds the device query string.
 */
@JvmStatic fun buildDeviceQueryString(): String {
    // Each value is URL-encoded separately; the lineup, when present, is appended unencoded as it
    // stands.
    return try {
        var query =
            "device_type=" + URLEncoder.encode(AppManager.deviceName,
                "UTF-8"
            ) +
                "&lang=" + URLEncoder.encode(AppManager.getAppInfo().locale.language,
                "UTF-8"
            ) +
                "&platform=" + URLEncoder.encode("android",
                "UTF-8"
            ) +
                "&ihstatus=" + URLEncoder.encode(
                if (isUserOutOfHome()) "ooh" else "ih",
                "UTF-8"
            ) +
                "&ismanaged=" + URLEncoder.encode(DefaultOptions.defaults.isManaged.toString(),
                "UTF-8"
            ) +
                "&ux-mode=" + URLEncoder.encode(
                AppManager.dependencies.getProfileManager().uXMode ?: "",
                "UTF-8"
            )
        if (StringUtils.isNotEmpty(LineupUtils.getLineupIfSuperAggregated())) {
            query = "$query&lineup=${LineupUtils.getLineupIfSuperAggregated()}"
        }
        query
    } catch (ex: UnsupportedEncodingException) {
        // This should never happen
        String.format(
            "device_type=%s&lang=%s&platform=%s&ihstatus=%s&ismanaged=%s&ux-mode=%s",
            AppManager.deviceName, AppManager.getAppInfo().locale.language,
            "android"
        )
    }
}

/**
 * Where the device is, as the aggregator screens are asked for it (their x-symerex-echo-ip header):
 * its public IP address, "" while it is not known.
 */
@JvmStatic fun getLocationId(): String = getPublicIp() ?: ""

/**
 * Null unless the "enable_public_ip_fetch_v2" switch is on; otherwise returns whatever the public
 * IP provider holds at the moment, which may also be null.
 */
@JvmStatic fun getPublicIp(): String? {
    val config = AppManager.dependencies.getClientConfig()
    if (config.getBoolean("enable_public_ip_fetch_v2")) {
        return AppManager.dependencies.component.publicIpProvider.get().publicIp
    }
    return null
}

/**
 * An empty formatted language gives no suffix at all, not a lone separator.
 */
@JvmStatic fun getLanguageSuffix(card: ContentData): String {
    val languageTemplate = "{lang}"
    val language = TemplateFormatter.format(card, languageTemplate)
    return if (StringUtils.isNotEmpty(language)) {
        "$language • "
    } else ""
}

/**
 * With the language metadata feature off, titles carry no language code.
 */
@JvmStatic fun getLangCodeSuffix(cardData: ContentData): String {
    if (!FeatureFlags.enableLanguageMetadata) {
        return ""
    }
    val languageCodeTemplate = " {lang_code}"
    val languageCode =
        TemplateFormatter.format(cardData, languageCodeTemplate)
    // A space is prepended to whatever the template produced; an empty result adds nothing.
    return if (StringUtils.isNotEmpty(languageCode)) {
        " $languageCode"
    } else {
        ""
    }
}

/**
 * Falls back from title to name to "", then appends the language code suffix.
 */
@JvmStatic fun buildTitleText(cardData: ContentData): String {
    return (
        if (StringUtils.isNotEmpty(cardData.getTitle())) {
            cardData.getTitle()
        } else {
            if (StringUtils.isNotEmpty(cardData.name)) cardData.name else ""
        }
        ) + getLangCodeSuffix(cardData)
}

/**
 * Gives the locale's three-letter ISO country code. If the locale has none, or the lookup throws,
 * the config's "default_country" is used.
 */
@JvmStatic val countryCode: String
    get() {
        val appInfoProvider = AppManager.appUtils!!
        var countryCode: String
        try {
            countryCode = appInfoProvider.locale.getISO3Country()
        } catch (e: MissingResourceException) {
            countryCode = ""
        }
        if (StringUtils.isEmpty(countryCode)) {
            val clientConfig = AppManager.dependencies.getClientConfig()
            countryCode = clientConfig.getString("default_country")
        }
        return countryCode
    }

/**
 * Returns "" when there is no active profile or no stored data for it, and whatever
 * last_channel_id holds, even null, when there is.
 */
@JvmStatic fun getLastWatchedChannelId(): String? {
    val activeProfile = AppManager.dependencies
        .getProfileManager().getActiveProfile()
    if (activeProfile != null) {
        val profileDataManager =
            LocalProfileDataManager(AppPreferences.getInstance())

        // Find Previous Watched Channel for this active profile
        val currentProfileData =
            profileDataManager.findProfile(activeProfile.profile_id)
        if (currentProfileData != null) {
            return currentProfileData.last_channel_id
        }
    }
    return ""
}

/**
 * Unlike countryCode, this uses the locale's two-letter country and falls back to a localized
 * string, not the config.
 */
@JvmStatic val countryOrDefault: String?
    get() {
        var country = AppManager.appUtils!!.locale.country
        if (StringUtils.isEmpty(country)) {
            country =
                AppManager.dependencies.getLocalizedStrings().lookupString("default_locale_country")
        }
        return country
    }

/**
 * Negative cached positions are clamped to 0, and a missing repository or content id also gives 0.
 */
@JvmStatic fun getSavedPosition(contentId: String?): Long {
    val profileRepository =
        AppManager.dependencies.getProfileRepository()
    return if (profileRepository != null && contentId != null) {
        Math.max(profileRepository.recentsCache.getStreamPosition(contentId), DEFAULT_INT.toLong())
    } else DEFAULT_INT.toLong()
}

/**
 * A leading "data-" is removed from the session id; for example, "data-123" becomes "live-123" for
 * live media and "vod-123" for any other type.
 */
@JvmStatic fun buildAnalyticsTag(type: MediaConstants.MEDIA_TYPE): String {
    val sessionId = LifecycleTracker.getInstance().sessionId
    val contentId = if (sessionId.startsWith("data-")) sessionId.substring(5) else sessionId
    val builder = StringBuilder()
    val prefix = if (type === MediaConstants.MEDIA_TYPE.LIVE) "live-" else "vod-"
    return builder.append(prefix).append(contentId).toString()
}

/**
 * Parses the config's JSON label mappings, sorts the labels by their order value, and flattens
 * their codes into one list in that order.
 */
@JvmStatic val audioLanguageCodes: ArrayList<String>
    get() {
        val audioLanguageLabelMapping =
            AppManager.dependencies.getClientConfig().getString("audio_language_label_mappings")
        val audioTrackLabelType = object : TypeToken<List<AudioTrackLabel>>() {}.type
        val audioTrackLabels =
            GsonBuilder().create().fromJson<MutableList<AudioTrackLabel>>(
                audioLanguageLabelMapping,
                audioTrackLabelType
            )
        // Comparator.comparingInt needs API 24, so older devices sort with OrderComparator
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(
                audioTrackLabels,
                Comparator.comparingInt<AudioTrackLabel> { label -> label.order }
            )
        } else {
            Collections.sort(
                audioTrackLabels,
                OrderComparator(1)
            )
        }
        val audioTrackLanguageCodes = ArrayList<String>()
        // A label with several codes contributes all of them in turn, so codes from earlier labels
        // come first.
        for (label in audioTrackLabels) {
            audioTrackLanguageCodes.addAll(label.codes)
        }
        return audioTrackLanguageCodes
    }

/**
 * Returns [resume position, duration], both 0 when nothing applies. The branches are tried in
 * order: episode, recording, shared reference, then any available content.
 */
@JvmStatic fun getResumePosition(data: ContentData): IntArray {
    var resumeSpot = DEFAULT_INT
    var duration = 0L
    when {
        data.type === ContentData.Type.PROGRAM && data.episode != null -> {
            if (ContentUtils.isAvailable(data)) {
                resumeSpot = getSavedPosition(data.contentId).toInt()
                duration = data.duration
            }
            // An episode without a positive saved position falls back to the recents entry stored
            // under its episode id.
            if (resumeSpot <= DEFAULT_INT) {
                val profileRepository =
                    AppManager.dependencies.getProfileRepository()
                val episodeId = data.episode.id
                val item = profileRepository.recentsCache.getItem(episodeId)
                if (item != null) {
                    duration = java.lang.Long.parseLong(item.item.duration)
                    resumeSpot = getSavedPosition(item.item.ref_id).toInt()
                }
            }
        }
        data.isRecording() -> {
            val recording = data.recording
            if (RecordingUtils.isNotExpired(recording)) {
                // The duration of an unexpired recording is its scheduled span, end minus start.
                duration = recording.end_time - recording.start_time
                resumeSpot = getSavedPosition(data.contentId).toInt()
            }
        }
        data.type === ContentData.Type.SHARED_REF -> {
            val profileRepository =
                AppManager.dependencies.getProfileRepository()
            var latestItem: RecentsItem? = null
            // Across the available assets and the shared ref's own entry, the most recently
            // created recents entry wins.
            for (eachData in data.getSharedRefAssets()) {
                if (ContentUtils.isAvailable(eachData)) {
                    val recentEntry = profileRepository.recentsCache.getItem(eachData.contentId)
                    if (recentEntry != null) {
                        if (latestItem == null || recentEntry.item.creation_time > latestItem.item.creation_time) {
                            latestItem = recentEntry
                        }
                    }
                }
            }
            // The shared ref's own id is consulted only when no asset had an entry.
            if (latestItem == null) {
                latestItem = profileRepository.recentsCache.getItem(data.getSharedRefId())
            }
            // Unexpired recordings for the shared ref can still replace the choice if their
            // recents entry is newer.
            for (recording in RecordingUtils.getRecordingsForSharedRef(data.contentId) as List<Recording>) {
                if (RecordingUtils.isNotExpired(recording)) {
                    val recentEntry = profileRepository.recentsCache.getItem(recording.id)
                    if (recentEntry != null) {
                        if (latestItem == null || recentEntry.item.creation_time > latestItem.item.creation_time) {
                            latestItem = recentEntry
                        }
                    }
                }
            }
            if (latestItem != null) {
                // Unparseable stored strings leave the defaults in place; the position and the
                // duration fail independently.
                try {
                    resumeSpot = latestItem.item.current_stream_position.toInt()
                } catch (e: Exception) {
                    // ignore: dont update resume spot
                }
                try {
                    duration = latestItem.item.duration.toLong()
                } catch (e: Exception) {
                    // ignore: dont update duration
                }
            }
        }
        // Available content with no special case uses its saved position and its own duration.
        ContentUtils.isAvailable(data) -> {
            resumeSpot = getSavedPosition(data.contentId).toInt()
            duration = data.duration
        }
    }
    return intArrayOf(resumeSpot, duration.toInt())
}

/**
 * An ongoing recording's duration grows with the clock, measured from its start up to now.
 */
@JvmStatic fun getRecordingDuration(recording: Recording): Long {
    val timeRange = RecordingUtils.getRecordingTimeRange(recording)
    val isRecording: Boolean = RecordingUtils.isOngoing(recording)
    val startTime = timeRange.startTime
    if (isRecording) {
        val presentTime = TimeUtils.getCurrentTime()
        return presentTime - startTime
    }
    return timeRange.endTime - startTime
}

/**
 * Each JSON object in the config array supplies its first entry as title and number; for example,
 * {"Keep 5": 5} gives SeriesOption("Keep 5", 5).
 */
@JvmStatic val seriesKeepAllOptions: ArrayList<SeriesOption>
    get() {
        val `object` =
            AppManager.dependencies.getClientConfig().getJsonArray("recordings_series_keep_all_supported_list")
        val json = `object`.toString()
        val list: List<Map<String, Any>> =
            Gson().fromJson(json, IntMapListTypeToken().type)
        val seriesOptionList: ArrayList<SeriesOption> =
            ArrayList<SeriesOption>()
        for (eachMap in list) {
            val mapEntry = eachMap.entries.iterator().next()
            val title = mapEntry.key
            // Gson reads JSON numbers as Double, so the value goes through Number before it
            // becomes an Int.
            val value: Int = (mapEntry.value as Number).toInt()
            seriesOptionList.add(SeriesOption(title, value))
        }
        return seriesOptionList
    }

@JvmStatic val carrierVersion: String
    get() = try {
        AppManager.dependencies.restSettingsProvider.get().carrierProductVersion.replace("/", "-")
    } catch (e: NullPointerException) {
        ""
    }

// The forms the Kotlin callers read these in: a property where a function stands and the other way
// round, and the getter names of the properties.
val isAuthenticated: Boolean
    /**
     * A property named isX gets a JVM getter named isX(), which would clash with the function of
     * the same name, hence the renamed getter.
     */
    @JvmName("isAuthenticatedValue") get() = isAuthenticated()

val isTabletLayout: Boolean
    @JvmName("isTabletLayoutValue") get() = isTabletLayout()

val isRecordingEnhancementsSupported: Boolean
    @JvmName("isRecordingEnhancementsSupportedValue") get() = isRecordingEnhancementsSupported()

val isUserOutOfHome: Boolean
    @JvmName("isUserOutOfHomeValue") get() = isUserOutOfHome()

/**
 * Here the function is the one renamed, because the property's getter already has the name
 * isEnhancedRecommendationsSupported().
 */
@JvmName("isEnhancedRecommendationsSupportedCall")
fun isEnhancedRecommendationsSupported(): Boolean = isEnhancedRecommendationsSupported

@JvmName("isV52ApiSupportedCall")
fun isV52ApiSupported(): Boolean = isV52ApiSupported

@JvmName("isShowUnsubscribedContentCall")
fun isShowUnsubscribedContent(): Boolean = isShowUnsubscribedContent

/**
 * The countryCode getter already takes the JVM name getCountryCode, so this function needs a
 * different one.
 */
@JvmName("getCountryCodeCall")
fun getCountryCode(): String = countryCode

@JvmName("getCountryOrDefaultCall")
fun getCountryOrDefault(): String? = countryOrDefault

@JvmName("getAudioLanguageCodesCall")
fun getAudioLanguageCodes(): ArrayList<String> = audioLanguageCodes

@JvmName("getSeriesKeepAllOptionsCall")
fun getSeriesKeepAllOptions(): ArrayList<SeriesOption> = seriesKeepAllOptions

/** The device id the app registers and signs in with. */
@JvmStatic fun getDeviceId(context: Context?): String = DeviceUtils.getDeviceId(context!!)

/** Bytes in gigabytes (1024^3 bytes each). */
@JvmStatic fun bytesToGB(bytes: Long): Double = bytes / BYTES_PER_GB

/** Whether [categories] holds [category], ignoring case; no categories hold nothing. */
@JvmStatic fun containsCategory(category: String, categories: List<String>?): Boolean =
    categories != null && containsIgnoreCase(category, categories)

/**
 * Same as isUserOutOfHome, including its debug log line.
 */
@JvmStatic fun isOutOfHome(): Boolean = isUserOutOfHome()

@JvmStatic fun isWinterOlympicsEnabled(): Boolean = isWinterOlympicsActive()

@JvmStatic fun isFavoritesSupported(): Boolean = isFavoritesModeAvailable()

/**
 * Reads the config's 24-hour switch, not the device's own time format setting.
 */
@JvmStatic fun useDeviceTimeFormat(): Boolean = is24HourTimeFormatEnabled()

/**
 * Playback and bookmark positions both come from the same recents cache value, clamped to at least
 * 0.
 */
@JvmStatic fun getPlaybackPosition(contentId: String?): Long = getSavedPosition(contentId)

@JvmStatic fun getBookmarkPosition(contentId: String?): Long = getSavedPosition(contentId)

/** Recently deleted recordings are the soft-deleted ones. */
@JvmStatic fun clientSupportsRecentlyDeletedRecordings(): Boolean = isSoftDeleteEnabled()

/** "Save, don't delete" is the do-not-delete (DND) tag on recordings. */
@JvmStatic fun clientSupportsSaveDontDeleteRecordings(): Boolean = isDndTaggingEnabled()

/**
 * Same gate as the DND tagging switch, and so also needs server recording enhancements.
 */
@JvmStatic fun isDoNotDeleteSupported(): Boolean = isDndTaggingEnabled()

/**
 * One gigabyte here is 1024^3 = 1,073,741,824 bytes, so that many bytes gives 1.0.
 */
private const val BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0

@JvmStatic fun getColor(context: Context, colorResId: Int): Int = getColorCompat(context, colorResId)

@JvmStatic fun createRecentsItem(data: ContentData, position: Long): RecentsListItem = buildRecentsItem(data, position)

/**
 * Widens to Long and formats the same way; for example, 59 gives "0:59".
 */
@JvmStatic fun formatDuration(durationInSeconds: Int): String = formatDuration(durationInSeconds.toLong())

/**
 * Android's Log returns "" for a null throwable.
 */
@JvmStatic fun getStackTrace(throwable: Throwable?): String = android.util.Log.getStackTraceString(throwable)

/**
 * The playback host for [mediaType] when the client config's "playback_hosts" names none: the
 * backend's host in use, which serves live and on-demand media alike.
 */
@JvmStatic fun getDefaultHost(@Suppress("UNUSED_PARAMETER") mediaType: MediaConstants.MEDIA_TYPE): String =
    AppManager.dependencies.restSettingsProvider.get().host
/** When the last click that [shouldIgnoreClick] let through came (elapsed realtime, ms). */
private var lastAcceptedClickMs = 0L

/**
 * True for a click that comes less than [CLICK_GUARD_MS] after the last one let through (a double
 * tap, or a key held down), which the caller then drops; false lets it through and restarts the wait.
 */
@JvmStatic fun shouldIgnoreClick(): Boolean {
    // Elapsed realtime keeps counting through sleep and ignores wall-clock changes, so the
    // interval cannot jump.
    val now = android.os.SystemClock.elapsedRealtime()
    // A value of 0 means no click has been accepted yet. An ignored click does not restart the
    // wait; for example, with acceptances at 1000 ms, clicks at 1300 and 1600 give ignore, then
    // accept.
    if (lastAcceptedClickMs != 0L && now - lastAcceptedClickMs < CLICK_GUARD_MS) return true
    lastAcceptedClickMs = now
    return false
}

/**
 * The shortest gap, in ms, between two clicks that are both let through.
 */
private const val CLICK_GUARD_MS = 500L

/**
 * What the device can decode, as a player tells the media server: the video MIME types its
 * decoders take, comma-separated (e.g. "video/avc,video/hevc").
 */
@JvmStatic fun getDeviceCapabilities(): String =
    android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS).codecInfos
        .filter { !it.isEncoder }
        .flatMap { it.supportedTypes.asList() }
        .filter { it.startsWith("video/") }
        .distinct()
        .joinToString(",")

/**
 * The login set-up follows the recording repository's series updates (ScheduledUpdateConsumer
 * reloads the scheduled episodes) only where the backend serves the scheduled-recording API.
 */
@JvmStatic fun shouldObserveRecordingUpdates(): Boolean = isScheduledRecordingApiSupported()

/** A guest: nobody is signed in on [user] (the same rule as AppManager.isGuestMode). */
@JvmStatic fun isGuest(user: com.symerex.client.auth.AuthController): Boolean = !user.isLoggedIn()

/** Whether the content badges leave out watch progress and duration: the client config's "hide_progress" switch. */
@JvmStatic fun isProgressHidden(): Boolean = AppManager.dependencies.getClientConfig().getBoolean("hide_progress")

/**
 * Whether a featured network page without its own screen id loads the v2 default screen (NetworkAggregatorModuleModel,
 * as ChannelUtils): the same "use_screen_config_v2" switch as the featured service screens (AggregatorTileLoader).
 */
@JvmStatic fun isFeaturedV2Enabled(): Boolean = app.aggregator.CoreUtils.useScreenConfigV2()

/** Whether [channel] can be watched (SeriesRecordingOptionsFactory, as ChannelUtils): its offers, as the guide's channel filter asks. */
@JvmStatic fun isAvailable(channel: Channel): Boolean =
    app.content.ContentAvailability.isAvailable(com.symerex.client.connect.core.datasources.ContentDataMapper.fromChannel(channel))
}
