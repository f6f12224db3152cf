package com.symerex.client.connect.core.log

import android.os.SystemClock
import android.util.Log
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.context.CustomData
import com.symerex.client.connect.core.log.event.context.EventContext
import com.symerex.client.connect.core.log.event.hmm.HmmDaiInfo
import com.symerex.client.connect.core.log.event.hpt.HPTInfo
import com.symerex.client.connect.core.log.event.payload.AppLaunchInfo
import com.symerex.client.connect.core.log.event.payload.BlackOutInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo
import com.symerex.client.connect.core.log.event.context.AppInfo
import com.symerex.client.connect.core.log.event.hpt.HPTSuccessInfo
import com.symerex.client.connect.core.log.event.payload.BufferingInfo
import com.symerex.client.connect.core.log.event.payload.ErrorDevInfo
import com.symerex.client.connect.core.log.event.payload.ErrorInfo
import com.symerex.client.connect.core.log.event.payload.GarveTixInfo
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.log.event.payload.PinInfo
import com.symerex.client.connect.core.log.event.payload.ScreenViewInfo
import com.symerex.client.connect.core.log.event.payload.SearchInfo
import com.symerex.client.connect.core.log.event.payload.UpgradeInfo
import com.symerex.client.connect.core.log.event.performance.DevAppBuildInfo
import com.symerex.client.connect.core.log.event.performance.DevAppStateInfo

/**
 * The app's logger. Each message goes to android.util.Log under the caller's tag, at the level of the
 * method called. "{}" placeholders in a message take the arguments in turn (as in SLF4J); a Throwable
 * left over after the placeholders is logged with its stack trace. Messages below [logLevel] are dropped.
 * It also holds the analytics state the events read: where the user picked content, how they came, the
 * context every event carries ([commonPayload]) and the parts some events add.
 */
class AppLogger private constructor() : AppLoggerState() {

    /** Messages below this level are dropped, here and in LogcatAppender. */
    @JvmField
    var logLevel: EventConstants.LogLevel = EventConstants.LogLevel.VERBOSE

    /** Where the user last picked content, for the analytics events that follow. */
    @JvmField
    val navigationInfo = NavigationInfo()

    /** How the user reached the current screen. */
    @JvmField
    val referrerInfo = ReferrerInfo()

    /** The referrer info under the name the TV live guide fills it by (the same object). */
    @JvmField
    val pageInfo: ReferrerInfo = referrerInfo

    @JvmField
    val blackOutInfo = BlackOutInfo()

    /** Whether the parental-control PIN challenge is shown (see ParentalControlsInfo). */
    @JvmField
    val parentalControlsInfo = com.symerex.client.connect.core.log.event.payload.ParentalControlsInfo()

    @JvmField
    val hmmDaiInfo = HmmDaiInfo()

    @JvmField
    val hptInfo = HPTInfo()

    @JvmField
    val appLaunchInfo = AppLaunchInfo()

    /** The launch timings (the same as [appLaunchInfo]), as the splash screen updates them. */
    @JvmField
    val metrics: AppLaunchInfo = appLaunchInfo

    /** The launch payload under the name the OTT launch code records its click result by. */
    val clickData: AppLaunchInfo
        get() = appLaunchInfo

    /** The context every event carries. */
    @JvmField
    val commonPayload = EventContext()

    @JvmField
    val customData: CustomData = commonPayload.customData

    @JvmField
    val eventContext: EventContext = commonPayload

    @JvmField
    val context: EventContext = commonPayload

    /** The statistics of the playback in progress, sent with the playback events. */
    @JvmField
    val mediaStats = MediaStats()

    /** The statistics of the playback in progress, under the name the players read them by. */
    val currentMediaStats: MediaStats
        get() = mediaStats

    /** The timing of the playback session in progress, kept in [mediaStats]; players reset it when a session starts. */
    @JvmField
    val playbackTimer = PlaybackTimer()

    /** Starts the timing of a new playback session in [mediaStats]. */
    inner class PlaybackTimer {
        /**
         * A new session starts now (playing began, or a paused player came back from the background):
         * the last session's stats and counts are cleared and its play start is stamped now.
         */
        fun reset() {
            mediaStats.resetMediaStatsInfo()
            mediaStats.updatePlayStartedTimestamp()
        }
    }

    /** The statistics of the playback in progress (the same as [mediaStats]), as the players fill positions and counts. */
    @JvmField
    val playbackInfo: MediaStats = mediaStats

    @JvmField
    val playbackBufferingInfo = BufferingInfo()

    @JvmField
    val programBufferingInfo = BufferingInfo()

    /** The buffering of the program that just ended (the same as [programBufferingInfo]), as the ad session updates it. */
    val rebufferInfo: BufferingInfo
        get() = programBufferingInfo

    @JvmField
    val garveTixInfo = GarveTixInfo()

    @JvmField
    val errorInfo = ErrorInfo()

    @JvmField
    val errorDevInfo = ErrorDevInfo()

    /** The same object as [errorDevInfo], under the name the error events fill it by (a field, for Java). */
    @JvmField
    val errorDetails: ErrorDevInfo = errorDevInfo

    @JvmField
    val pinInfo = PinInfo()

    @JvmField
    val searchInfo = SearchInfo()

    @JvmField
    val screenViewInfo = ScreenViewInfo()

    @JvmField
    val screenTracker: ScreenViewInfo = screenViewInfo

    val screenInfo: ScreenViewInfo
        get() = screenViewInfo

    @JvmField
    val upgradeInfo = UpgradeInfo()

    /** The same object as [upgradeInfo], under the name the force-upgrade screen fills it by when the user leaves it. */
    @JvmField
    val deviceInfo: UpgradeInfo = upgradeInfo

    @JvmField
    val hptSuccessInfo = HPTSuccessInfo()

    @JvmField
    val devCommonInfo = DevAppBuildInfo()

    @JvmField
    val devLaunchInfo = DevAppStateInfo()

    val blackoutInfo: BlackOutInfo
        get() = blackOutInfo

    val navigation: NavigationInfo
        get() = navigationInfo

    /** Where the user picked content, under the name the TV home screen records its filters by. */
    val browseInfo: NavigationInfo
        get() = navigationInfo

    /** Where the user picked content, under the name the guide's tile clicks record it by (updateTileInfo). */
    val tileLogger: NavigationInfo
        get() = navigationInfo

    val referrer: ReferrerInfo
        get() = referrerInfo

    private var lastMark = 0L

    fun verbose(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.VERBOSE, tag, message, args)

    fun trace(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.VERBOSE, tag, message, args)

    fun logTrace(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.VERBOSE, tag, message, args)

    fun debug(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun d(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun log(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun logDebug(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun logMessage(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun logFormat(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun logFormatted(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun debugFormat(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.DEBUG, tag, message, args)

    fun info(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.INFO, tag, message, args)

    fun i(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.INFO, tag, message, args)

    fun logInfo(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.INFO, tag, message, args)

    fun warn(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.WARN, tag, message, args)

    fun warning(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.WARN, tag, message, args)

    fun logWarning(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.WARN, tag, message, args)

    fun error(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.ERROR, tag, message, args)

    fun e(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.ERROR, tag, message, args)

    fun logError(tag: String?, message: String?, vararg args: Any?) = write(EventConstants.LogLevel.ERROR, tag, message, args)

    /** Sets the customer's user id (their billing id) sent with every event. */
    fun setUserId(id: String?) {
        commonPayload.userInfo.UserID = id ?: "NA"
    }

    /** Logs, at verbose level, the method that called it. */
    fun trace() {
        val caller = Throwable().stackTrace.getOrNull(1)
        write(EventConstants.LogLevel.VERBOSE, caller?.className?.substringAfterLast('.'), "trace: {}", arrayOf(caller))
    }

    /** Logs, at debug level, the time passed since the previous mark. */
    fun mark() {
        val now = SystemClock.elapsedRealtime()
        val since = if (lastMark == 0L) 0L else now - lastMark
        lastMark = now
        write(EventConstants.LogLevel.DEBUG, TAG, "mark: +{} ms", arrayOf(since))
    }

    private fun write(level: EventConstants.LogLevel, tag: String?, message: String?, args: Array<out Any?>) {
        if (level.ordinal < logLevel.ordinal) {
            return
        }
        val logTag = if (tag.isNullOrEmpty()) TAG else tag
        var thrown: Throwable? = null
        val text = StringBuilder()
        var used = 0
        if (message != null) {
            var start = 0
            while (true) {
                val at = message.indexOf("{}", start)
                if (at < 0 || used >= args.size) {
                    break
                }
                text.append(message, start, at).append(args[used++])
                start = at + 2
            }
            text.append(message, start, message.length)
        } else {
            text.append("null")
        }
        if (used < args.size) {
            val last = args[args.size - 1]
            if (last is Throwable) {
                thrown = last
            }
        }
        val priority = when (level) {
            EventConstants.LogLevel.VERBOSE -> Log.VERBOSE
            EventConstants.LogLevel.DEBUG -> Log.DEBUG
            EventConstants.LogLevel.INFO -> Log.INFO
            EventConstants.LogLevel.WARN -> Log.WARN
            EventConstants.LogLevel.ERROR -> Log.ERROR
        }
        val body = if (thrown != null) text.append('\n').append(Log.getStackTraceString(thrown)).toString() else text.toString()
        Log.println(priority, logTag, body)
    }

    /** The state noted for diagnosing failures (sign-in, IPv6). */
    @JvmField
    val diagnostics = Diagnostics(this)

    /**
     * Where analytics events (RetaEvent) go once the event pipeline is set up; until then
     * [logEvent] only writes them to the log.
     */
    @Volatile
    var eventSink: ((Any) -> Unit)? = null

    /** Same as [logEvent]. */
    fun sendEvent(event: Any) = logEvent(event)

    /** Hands an analytics event (a RetaEvent) to the event pipeline. */
    fun logEvent(event: Any) {
        val sink = eventSink
        if (sink != null) {
            sink(event)
        } else {
            debug("AppLogger", "Event logged before the event pipeline was set up: {}", event)
        }
    }

    companion object {
        private const val TAG = "AppLogger"

        private val sInstance = AppLogger()

        @JvmStatic
        fun getInstance(): AppLogger = sInstance

        @JvmStatic
        fun get(): AppLogger = sInstance

        @JvmStatic
        fun getLogger(): AppLogger = sInstance

        fun getLog(): AppLogger = sInstance

        fun instance(): AppLogger = sInstance

        fun logger(): AppLogger = sInstance

        /** The app's part of every event's context (carrier, language, version). */
        @JvmStatic
        fun appInfo(): AppInfo = sInstance.commonPayload.appInfo

        val instance: AppLogger
            @JvmName("instanceValue") get() = sInstance

        /** Sets the customer's billing id, sent as their user id with every event. */
        fun setBillingId(id: String?) = sInstance.setUserId(id)

        /** Sets the customer's user id sent with every event (customer_user_id), as the instance's [setUserId]. */
        fun setUserId(id: String?) = sInstance.setUserId(id)
    }

    /** The startup timings sent with the startup performance event, and whether startup had to ask the user for something. */
    @JvmField
    val devStartupInfo = com.symerex.client.connect.core.log.event.performance.DevStartupInfo()

    /** The timings and content of the playback starting now, sent with the playback performance event. */
    @JvmField
    val performanceInfo = com.symerex.client.connect.core.log.event.performance.DevPlaybackPerformanceInfo()

    /**
     * Sends the remote log lines buffered so far now, on the io scheduler (the upload is a blocking
     * HTTP call), instead of waiting for the uploader's next interval.
     */
    fun flush() {
        io.reactivex.rxjava3.core.Completable.fromAction { RemoteLogger.flush() }
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .onErrorComplete()
            .subscribe()
    }

    /** The context every event carries, under the names the TV details rows and multiview use. */
    val source: EventContext
        get() = commonPayload

    val logConfig: EventContext
        get() = commonPayload

    /**
     * The context every event carries, under the names the DMA and location code update the zip
     * code through (metadata, reporter).
     */
    val metadata: EventContext
        get() = commonPayload

    val reporter: EventContext
        get() = commonPayload

    /** The context every event carries, under the name the location check records its status through. */
    @JvmField
    val appLogInfo: EventContext = commonPayload

    /** The logger whose app information the Reta setup fills (this one), as RetaLogManager reads it. */
    val retaLogger: AppLogger
        get() = this

    /**
     * Sets the app's operator and source (the client's source, as device registration sends it), version and
     * language that every event's context carries, and its build
     * variant (the build type) that the developer events report.
     */
    fun setAppInfo(version: String?, variant: String?, language: String?) {
        commonPayload.appInfo.AppCarrier = com.symerex.client.connect.core.util.BuildInfo.getOperator()
        commonPayload.appInfo.source = com.symerex.client.connect.core.Constants.SOURCE
        commonPayload.appInfo.AppVersion = version ?: "NA"
        commonPayload.appInfo.AppLanguage = language ?: "NA"
        if (variant != null) {
            devCommonInfo.updateBuildType(variant)
        }
    }

    /** Hands a screen event (e.g. InfoModule) to the event pipeline, like [logEvent]. */
    fun logScreen(event: Any) = logEvent(event)

    /** Hands an event (e.g. a screen view or an ad event) to the event pipeline, like [logEvent]. */
    fun log(event: Any) = logEvent(event)

    /**
     * A playback request is about to go out (the player is replaced for it): marks when it was
     * initiated, from which the playback performance event measures the startup duration.
     */
    fun onPrePlaybackRequest() = performanceInfo.updatePlaybackInitiatedTimestamp()

    /**
     * Records the guide filter the user picked: the events that follow carry its name as their filters, and the
     * "Filter Applied" event that the pick logs carries it in its navigation part (as the other screens' filters).
     */
    fun logFilterSelected(filter: com.symerex.client.connect.core.epg.LiveFilter) {
        eventContext.setFilters(filter.display_name ?: "")
        navigationInfo.Filters = filter.display_name ?: "NA"
    }

    /** This logger, under the name the guide filter list reaches it by. */
    val eventLogger: AppLogger
        get() = this

    /**
     * A playback start was asked for (the phone's flow, before it resolves the item): the stats
     * of the last playback are cleared and the play-started time is marked for the new one.
     */
    fun startMediaStats() {
        mediaStats.resetMediaStatsInfo()
        mediaStats.updatePlayStartedTimestamp()
    }
}
