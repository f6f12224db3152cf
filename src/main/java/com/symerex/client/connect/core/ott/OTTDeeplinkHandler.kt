/*
 * Turns per-provider launch instructions into Android intents that open streaming apps, then
 * records recents and analytics for the launched content. fetchPlaybackInstructions must complete
 * first: it requests per-device instructions from the core REST services on the io scheduler,
 * falls back to the bundled JSON asset on any error, and copies the section for the current device
 * type into providerDeeplinks and playbackInstructions. openOttDeeplink maps the media's provider
 * id to a lineup type through appProvider, picks that type's OTTIntent or the "default" one,
 * builds and starts the intent, and opens a store intent if no activity handles it. The two maps
 * are the shared mutable state and are replaced wholesale on each fetch.
 */
package com.symerex.client.connect.core.ott

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.ott.OTTClickedEvent
import com.symerex.client.connect.core.RecentsHelper
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OTTIntent
import com.symerex.client.rest.data.OTTPlaybackInstructions
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.lineup.LineupUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.io.InputStreamReader

/**
 * Both instruction maps are keyed by the lineup type that appProvider returns for a provider id,
 * not by the provider id itself.
 */
class OTTDeeplinkHandler(val appProvider: OttAppProvider) {

    /**
     * Set to true when a fetch finishes, even if the bundled fallback was used or the device had
     * no section and the maps were left unchanged.
     */
    var loaded = false
    /**
     * Initializes the device profile before reading the device type. This is evaluated once, on first use,
     * and picks which device section of the fetched instructions is applied.
     */
    val currentDeviceType: Lazy<String?> =
        lazy(
            initializer = {
                AppManager.dependencies.deviceProfile()
                AppManager.getDeviceType().toString()
            }
        )

    /**
     * Deeplink strings by lineup type, with a "default" entry used as the fallback key.
     */
    var providerDeeplinks: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Launch instructions by lineup type, with a "default" entry used when a type has none.
     */
    var playbackInstructions: LinkedHashMap<String, OTTIntent> = LinkedHashMap()

    /** The OTT apps the playback instructions say how to open, by provider id. */
    val deeplinkApps: Map<String, OTTIntent>
        get() = playbackInstructions

    /**
     * Never returns null: the lineup type's entry comes first, then "default", then an empty
     * string, so a type with no entry and no default yields "".
     */
    fun getDeeplinkForProvider(providerId: String): String {
        return providerDeeplinks[appProvider.getLineupType(providerId)]
            ?: providerDeeplinks["default"]
            ?: ""
    }

    /** The media class that a provider's media carry (its lineup's entry, as [getDeeplinkForProvider]). */
    fun getMediaClass(providerId: String?): String = getDeeplinkForProvider(providerId ?: "")

    fun openOttDeeplink(activity: Activity, mediaData: MediaData, data: ContentData?) {
        // Map input provider Id to lineup type
        val providerType = appProvider.getLineupType(mediaData.providerId)

        AppLogger.getInstance()
            .debug(TAG, "Creating intent for ott provider: ${mediaData.providerId} / $providerType")

            // get the instructions needed to launch app
        var instructions =
            playbackInstructions[providerType]
        // A lineup type with no entry falls back to "default", the same rule
        // getDeeplinkForProvider uses for deeplinks.
        if (instructions == null) {
            AppLogger.getInstance()
                .debug(
                    TAG,
                    "No specific instructions found for ${mediaData.providerId} / $providerType. Use default."
                )
            instructions = playbackInstructions["default"]
        }

        // Without specific or default instructions we cannot launch the app
        if (instructions == null) {
            AppLogger.getInstance().debug(TAG, "No instructions found for $mediaData")
            // Returns without launching, posting recents or logging any analytics.
            return
        }

        // create the intent for the deeplink
        var intent: Intent =
            if (StringUtils.isNotEmpty(instructions.data)) {
                val data =
                    instructions.data.replace(
                        "{{media_id}}",
                        mediaData.media_id
                    )
                // Strings starting with "intent" are parsed with flag 1
                // (Intent.URI_INTENT_SCHEME), so an action, package or extras encoded in the URI
                // carry over; any other string only becomes the intent's data URI.
                if (data.startsWith("intent")) {
                    Intent.parseUri(data, 1)
                } else {
                    Intent().apply { this.setData(Uri.parse(data)) }
                }
            } else {
                // With no data template the intent starts blank and gets only the fields set
                // below.
                Intent()
            }

        // The instruction's action and package only fill gaps, so values already parsed from an
        // intent: URI take precedence.
        if (StringUtils.isEmpty(intent.action) && StringUtils.isNotEmpty(instructions.action)) {
            intent.setAction(instructions.action)
        }
        if (StringUtils.isEmpty(intent.getPackage()) && StringUtils.isNotEmpty(instructions.packageName)) {
            intent.setPackage(instructions.packageName)
        }

        // Add categories
        if (StringUtils.hasItems(instructions.category)) {
            // Blank category strings are skipped rather than added.
            for (cat in instructions.category) {
                if (StringUtils.isNotEmpty(cat)) {
                    intent.addCategory(cat)
                }
            }
        }

        // Add flags
        if (StringUtils.hasItems(instructions.flags)) {
            for (flagString in instructions.flags) {
                if (StringUtils.isNotEmpty(flagString)) {
                    // Integer.decode accepts decimal or "0x"-prefixed hex, and each flag is ORed
                    // into the intent; a malformed string throws NumberFormatException, which
                    // leaves this method before any launch.
                    val flagInt: Int = Integer.decode(flagString)
                    intent.addFlags(flagInt)
                }
            }
        }

        // Add extras
        if (StringUtils.hasItems(instructions.extras)) {
            for (extra in instructions.extras) {
                // valueType selects the extra's type, and any other or null type stores the raw
                // string; int, long and float values that fail to parse throw, while parseBoolean
                // yields false for anything but "true" in any case.
                when (extra.valueType) {
                    "int" -> {
                        intent.putExtra(
                            extra.key,
                            Integer.parseInt(extra.value)
                        )
                    }
                    "long" -> {
                        intent.putExtra(
                            extra.key,
                            java.lang.Long.parseLong(extra.value)
                        )
                    }
                    "boolean" -> {
                        intent.putExtra(
                            extra.key,
                            java.lang.Boolean.parseBoolean(
                                extra.value
                            )
                        )
                    }
                    "float" -> {
                        intent.putExtra(
                            extra.key,
                            java.lang.Float.parseFloat(extra.value)
                        )
                    }
                    else -> {
                        intent.putExtra(extra.key, extra.value)
                    }
                }
            }
        }
        AppLogger.getInstance().debug(TAG, "OTT Intent Instructions are $instructions")
        AppLogger.getInstance().debug(TAG, "Intent data is ${intent.data}")
        AppLogger.getInstance().debug(TAG, intent.toString())

        // Try round to launch the correct app
        val success: Boolean
        val failReason: String
        // Only ActivityNotFoundException is caught inside tryLaunchActivity, so success is false
        // just when no app handles the intent.
        val result = tryLaunchActivity(activity, intent)

        success = result.first
        failReason = result.second

        // Recents follow three paths: content for which isContentAvailable is true posts none,
        // linear media posts a channel recent, and everything else goes through the provider's
        // asset.
        if (success) {
            // Add to recents list on successful deeplink
            if (data != null && LineupUtils.isContentAvailable(data)) {
                AppLogger.getInstance().debug(TAG, "Content is Exclusive!! Not Posting Recent")
            } else if (data != null && LineupUtils.hasLinearMedia(data)) {
                val channel = ContentUtils.getEpgEntry(data)
                if (channel != null) {
                    val program = data.program
                    // Without a program on the data, the channel's program at the current time is
                    // fetched and the recent is added asynchronously; a lookup error is only
                    // logged, and a null channel id throws from the !! before the lookup.
                    if (program == null) {
                        // Look up the program on the channel at the current time
                        val epgRepository = AppManager.dependencies.getEpgRepository()
                        epgRepository.getProgramAt(TimeUtils.now(), channel.id!!, false)
                            .subscribe(
                                { currentProgram ->
                                    RecentsHelper.addChannelRecent(data, channel, currentProgram)
                                },
                                { error -> AppLogger.getInstance().error(TAG, error.message) }
                            )
                    }
                    else{
                        RecentsHelper.addChannelRecent(data, channel, program)
                    }

                }
            } else {

                // With no content data no recent is posted, and an asset not found for this
                // provider also posts nothing.
                data?.let  { data ->
                    val providerAsset =
                        LineupUtils.findAssetForProvider(data, mediaData.providerId)

                    if (providerAsset != null) {
                        RecentsHelper.logRecent("Add recents for OTT vod")
                        // Episodes are recorded as a recent for their whole series: series that
                        // already carry media are mapped directly, otherwise the series and then
                        // its media are loaded.
                        if (ContentData.ContentType.EPISODE == providerAsset.contentType) {
                            val series = providerAsset.series
                            if (series != null && StringUtils.hasElements(series.media)) {
                                val ott = RecentsHelper.createRecent(
                                    ContentDataMapper.fromSeries(providerAsset.series),
                                    com.symerex.client.connect.core.util.ClientUtils.getResumePosition(providerAsset)[0].toLong()
                                )
                                RecentsHelper.postRecents(arrayListOf(ott))
                            } else {
                                val repo = AppManager.dependencies.repoClient.get()
                                val showId = providerAsset.seriesId
                                // The load runs on the io scheduler and posts its recent later,
                                // after this method has returned; singleOrError makes the chain
                                // fail unless exactly one series is produced, and failures are
                                // only logged.
                                repo.loadSeries(showId)
                                    .flatMap { result -> repo.loadSeriesMedia(result, showId) }
                                    .map { seriesData -> ContentDataMapper.fromSeries(seriesData) }
                                    .singleOrError()
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        { seriesContent ->
                                            RecentsHelper.postRecents(
                                                arrayListOf(
                                                    RecentsHelper.createRecent(
                                                        seriesContent,
                                                        com.symerex.client.connect.core.util.ClientUtils.getResumePosition(providerAsset)[0].toLong()
                                                    )
                                                )
                                            )
                                        },
                                        { error ->
                                            AppLogger.getInstance().error(
                                                TAG,
                                                "Unable to add recents for ${providerAsset.seriesId}: ${error.message}"
                                            )
                                        }
                                    )
                            }
                        } else {
                            // Non-episode assets are recorded as themselves, with the same resume
                            // position rule.
                            RecentsHelper.postRecents(
                                arrayListOf(
                                    RecentsHelper.createRecent(
                                        providerAsset,
                                        com.symerex.client.connect.core.util.ClientUtils.getResumePosition(providerAsset)[0].toLong()
                                    )
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // Try to download it
            val playStoreIntent =
                createPlayStoreIntent(instructions)
            tryLaunchActivity(activity, playStoreIntent)
        }

        // Without content data no analytics or click event are logged.
        if (data == null) return

        // Analytics depend on the content type; each branch that returns early also skips the
        // click event below, so it is logged only for PROGRAM, EPISODE, a VOD ASSET, and a LIVE
        // item whose provider asset is a VOD ASSET or a PROGRAM.
        when (data.type) {
            ContentData.Type.PROGRAM ->
                AppLogger.getInstance()
                    .ottAnalytics.updateOttProgramData(
                        data.program,
                        data.queryId
                    )
            ContentData.Type.ASSET -> {
                if (!data.isVod() || data.vod == null) return
                AppLogger.getInstance()
                    .ottAnalytics.updateOttVODData(
                        (data.vod),
                        (data.providerId),
                        (data.queryId)
                    )
            }
            ContentData.Type.EPISODE ->
                AppLogger.getInstance()
                    .ottAnalytics.updateOttSeriesData(
                        (data.series),
                        mediaData.providerId,
                        (data.queryId)
                    )
            // For live items the analytics describe this provider's asset rather than the live
            // entry itself.
            ContentData.Type.LIVE -> {
                val providerAsset =
                    LineupUtils.findAssetForProvider(data, mediaData.providerId)
                        ?: return

                when (providerAsset.type) {
                    ContentData.Type.ASSET -> {
                        if (!providerAsset.isVod() || providerAsset.vod == null) return
                        AppLogger.getInstance()
                            .ottAnalytics.updateOttVODData(
                                (providerAsset.vod),
                                (data.providerId),
                                (data.queryId)
                            )
                    }
                    ContentData.Type.PROGRAM ->
                        AppLogger.getInstance()
                            .ottAnalytics.updateOttProgramData(
                                providerAsset.program,
                                data.queryId
                            )
                    else -> return
                }
            }
            else -> return
        }

        // Click success is recorded as "1" or "0", and the failure reason is "NA" after a
        // successful launch.
        AppLogger.getInstance().clickData.isClickSuccess = if (success) "1" else "0"

        AppLogger.getInstance().clickData.clickFailureReason = failReason
        AppLogger.getInstance()
            .logEvent(
                OTTClickedEvent(
                    data.queryId
                )
            )
    }

    /**
     * Nothing runs until the returned Completable is subscribed; it completes after the maps are
     * updated, and request failures never reach the subscriber because the bundled instructions
     * replace them.
     */
    fun fetchPlaybackInstructions(): Completable {

        // The platform is sent as the literal "android", and Build.MODEL fills both of the last
        // two parameters.
        val apiCall = {
            val coreServices = AppManager.dependencies.getRestClient().getCoreServices()
            coreServices.getPlaybackInstructions(
                AppManager.getDeviceName(),
                AppManager.getAppInfo().versionName,
                "android",
                Build.MODEL,
                Build.MODEL
            )
        }
        // Run the request synchronously on the background scheduler
        val request = Single.create<Map<String, OTTPlaybackInstructions>> { emitter ->
            val response = apiCall().execute()
            // execute() blocks, which is why the Single subscribes on the io scheduler; a non-2xx
            // response or missing body becomes an error carrying the HTTP code, and that error
            // triggers the fallback below.
            val body = response.body()
            if (response.isSuccessful && body != null) {
                emitter.onSuccess(body)
            } else {
                emitter.onError(
                    IllegalStateException("Playback instructions request failed: ${response.code()}")
                )
            }
        }.subscribeOn(Schedulers.io())
        return request
            // Fall back to the bundled instructions when the request fails
            .onErrorReturn { loadPlaybackInstructions() }
            .map { instructions ->
                instructions[currentDeviceType.value]?.let { deviceInstructions ->
                    providerDeeplinks = LinkedHashMap(deviceInstructions.deeplinks)
                    playbackInstructions = LinkedHashMap(deviceInstructions.intents)
                }
                loaded = true
            }
            .ignoreElement()
    }

    /**
     * Reads the bundled instructions asset synchronously on the calling thread; any exception,
     * such as a missing asset, malformed JSON or a null app instance, yields an empty map instead.
     */
    fun loadPlaybackInstructions(): Map<String, OTTPlaybackInstructions> {
        var instructions: Map<String, OTTPlaybackInstructions> = mutableMapOf()
        try {
            AppManager.instance!!
                .getAssets()
                .open("ott_playback_instructions_v2.json")
                .use({ inputStream ->
                    run {

                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // builds OTTPlaybackInstructions values rather than untyped maps.
                        val token = object :
                            TypeToken<Map<String, OTTPlaybackInstructions>>() {}
                        val gson: Gson = Gson()
                        val adapter = gson.getAdapter(token)
                        val reader = InputStreamReader(inputStream)
                        // fromJson returns null for empty or JSON-null input, and the !! then
                        // throws into the catch, which returns an empty map.
                        instructions = adapter.fromJson(reader)!!
                    }
                })
        } catch (e: Exception) {
            instructions = mutableMapOf()
        }
        return instructions
    }

    companion object {
        private const val TAG = "OTTDeeplinkHandler"

        /**
         * Builds a VIEW intent restricted to the store app's package; the instruction's
         * playerDownloadUrl becomes the data only when it is non-empty.
         */
        fun createPlayStoreIntent(intent: OTTIntent): Intent {

            // Create the intent
            val ret = Intent(Intent.ACTION_VIEW)
            ret.setPackage("com.android.vending")

            // Override the data if not null or unspecified
            if (StringUtils.isNotEmpty(intent.playerDownloadUrl)) {
                ret.data = Uri.parse(intent.playerDownloadUrl)
            }

            return ret
        }

        /**
         * Returns the launch outcome with a reason: "NA" on success, otherwise the exception
         * message or a text naming the intent; exceptions other than ActivityNotFoundException
         * propagate to the caller.
         */
        fun tryLaunchActivity(activity: Activity, intent: Intent): Pair<Boolean, String> {
            var success = false
            var failReason: String
            try {
                activity.startActivity(intent)
                success = true
                failReason = "NA"
            } catch (e: ActivityNotFoundException) {
                AppLogger.getInstance().error(TAG, e.message)
                AppLogger.getInstance().error(
                    TAG,
                    "Unable to launch app for $intent"
                )
                success = false
                failReason = e.message ?: "Unable to launch app for $intent"
            }
            return Pair(success, failReason)
        }
    }
}
