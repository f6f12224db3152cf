/*
 * Wraps an engine Player for one playback session and turns the engine's callbacks into timing,
 * statistics and listener events. startPlayback runs on the main thread and builds a
 * PlaybackConfig through createPlaybackConfig, which shares a static OkHttpClient and disk cache
 * across players. It then creates a PlaybackInstance, asks the PlayerFactory for the engine player
 * and, for MAIN sessions, sets up display and audio-focus listeners. initPlayer loads the media
 * and registers the token and lifecycle listeners that stopPlayback2 and releaseSession remove
 * again. Engine callbacks (onStarted2, onPlaying, onPaused2, onMediaError, onEndOfMedia) update
 * play spans and stats and post work through mainHandler, and endSession writes end reasons and
 * final numbers into the logger's stats and sessionStats. Subclasses supply the playback position,
 * the SKU id and what resuming does.
 */
package app.player2

import actions.RetryAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Size
import android.util.TimingLogger
import android.view.View
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.RefreshResult
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener as LifecycleListener
import com.symerex.client.connect.core.log.AppLogger as AppLog
import com.symerex.client.connect.core.log.event.media.PlaybackEndedEvent
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.media.MediaEventReporter
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.InlinePlayerInitConfig
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener
import com.symerex.client.connect.core.media.streammanager.StreamSessionListener
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.connect.core.trickery.DebugOverlay
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.AudioDeviceListener
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.mediaengine.MediaException
import com.symerex.client.mediaengine.MobiAudioTrackType
import com.symerex.client.mediaengine.PlayerBufferingCause
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor
import com.symerex.client.util.TimeUtils
import com.symerex.client.workerqueue.WorkerQueue
import androidx.core.content.ContextCompat
import engine.PlaybackConfig
import engine.Player
import app.media.MediaConfig as MediaAttributes
import enginecore.EngineConfig
import enginecore.PlayerSource
import enginecore.VideoViewSource
import enginecore.ViewPlayerSource
import media.tasks.PlaybackInstance
import app.media2.MediaStats as MediaStats2
import factory.PlayerFactory
import playback.PlaybackCallbackAdapter
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.slf4j.Logger
import app.media.CaptionState as CaptionSettings
import app.media.PlaybackSession as PlaybackSessions
import app.media.PlaybackListener as PlayerListener
import app.player2.PausePlaybackTask as PausedTask
import retry.RetryHandler
import rxactions.ErrorConsumer
import rxactions.ReleaseAction
import app.scheduler.AndroidSchedulers
import session.MediaConfig
import app.media3.PlaybackParams
import sessionparams.MediaControllerHelper
import app.media.session3.PlaybackSession as SessionParams
import app.browse.SwitchRunnable as EndSessionAction
import app.recents.MultiTaskRunnable
import auth.TokenListener
import app.garvetix.PlaybackStats as PlaybackTracker
import app.screenlock.MobiAudioTrack
import androidx.media3.common.Tracks.Group as SubtitleTrack

/**
 * sessionParams is read only in init. The activity is held weakly, so startPlayback gives up once
 * it has been collected. As a StreamSessionListener, the stream session manager's events and
 * errors run into dispatchEvent and onMediaError.
 */
abstract class BasePlayer(
    sessionParams: SessionParams,
    @JvmField
    val context: Context,
    activity: Activity,
    @JvmField
    val playbackParams: PlaybackParams,
    val streamSessionManager: StreamSessionManager?,
    val sessionId: String
) : StreamSessionListener {

    var bufferingCause: PlayerBufferingCause? = null
    /**
     * Per-playback statistics sink. updateMediaStats and handlePlaying dereference it with !!, so
     * it must be set before the engine reports stats or starts playing; endSession and
     * resetMediaStats accept null.
     */
    @JvmField
    var playbackTracker: PlaybackTracker? = null
    /**
     * saveProgramData sends program info to the logger only when both this and programData are
     * set.
     */
    @JvmField
    var epgProgram: Channel? = null
    @JvmField
    var programData: ProgramData? = null
    /**
     * Captured in initPlayer so that releaseSession removes lifecycleListener from the same
     * lifecycle object it was added to.
     */
    var lifecycle: AppLifecycle? = null
    @JvmField
    var blackoutOverlay: BlackoutOverlayView? = null
    /**
     * Null until startPlayback creates the PlaybackInstance, and null again after a failed
     * creation. initPlayer, seek and updateCcSettings use !! on it, so they need a successful
     * startPlayback first.
     */
    @JvmField
    var player: Player? = null

    /** The engine's player, under the name the session reads it by. */
    val control: Player?
        get() = player
    /**
     * Created on the first MAIN startPlayback only; the null check keeps the receiver and audio
     * callback from being registered a second time when playback restarts on the same player.
     */
    var hdmiListener: PlaybackHDMIListener? = null
    /**
     * Created lazily for MAIN sessions only, at the top of startPlayback, which later reads it
     * with !! in the MAIN branch.
     */
    var audioFocusHelper: AudioFocusHelper? = null
    /**
     * Optional; when set, onPlaying adds a split to it.
     */
    var timingLogger: TimingLogger? = null
    /**
     * False after onStarted2 and true after the first handlePlaying. It lets handlePlaying call
     * onResumed only once per start. Through the background callback, it also decides whether
     * endSession writes final stats.
     */
    var playingStarted: Boolean = false

    /**
     * the last position report time, in seconds
     */
    var mediaTimeSec: Long = 0L

    @JvmField
    var ready: Boolean = true
    /**
     * Set by onMediaInternalError2; endSession then records an ERROR end reason carrying the
     * tracker's error code.
     */
    @JvmField
    var playbackError: Boolean = false
    /**
     * Cleared by every startPlayback that passes the terminated and activity checks.
     */
    @JvmField
    var finished: Boolean = false
    /**
     * The value passed to the last accepted startPlayback, stored unchanged.
     */
    @JvmField
    var startPosition: Long = 0L
    /**
     * When true, startPlayback only logs a warning.
     */
    var terminated: Boolean = false
    var audioTracks: List<MobiAudioTrack>? = null
    var selectedAudioTrack: MobiAudioTrack? = null
    var subtitleTrack: SubtitleTrack? = null
    /**
     * While true, dispatchEvent tags reports as ad events. endSession records timing only,
     * resetMediaStats and onStarted2 leave content stats and end reasons alone, and handlePlaying
     * skips onResumed.
     */
    @JvmField
    var adPlaying: Boolean = false

    /**
     * Playback state
     */
    var isPlaying: Boolean = false

    /**
     * seekTarget and seekFrom are in seconds; -1 in both means no seek is pending. mediaTime2
     * clears them once the engine position catches up.
     */
    var seekTarget: Long = -1L
    var seekFrom: Long = -1L

    /**
     * Taken from the app's dependency graph at construction; its authController supplies access
     * tokens after a refresh.
     */
    @JvmField
    val loginController: LoginController = AppManager.dependencies.loginController
    /**
     * initPlayer registers tokenListener here and stopPlayback2 unregisters it.
     */
    val authController: AuthController = loginController.authController
    /**
     * Gets start and last positions and timestamps, but no end reasons or session ids.
     */
    @JvmField
    val mediaStats: MediaStats = MediaStats()

    /** The player's stats (the [mediaStats] field), as MainObserver asks for them. */
    fun getMediaStats(): MediaStats = mediaStats
    /**
     * Receives end reasons, playback session ids and the tracker's final data in step with the
     * logger's currentMediaStats, and is what logPlaybackEnd logs.
     */
    @JvmField
    val sessionStats: MediaStats = MediaStats()
    /** The same object as [mediaStats], under the name app.media.progress.MediaProgressTracker reads it by. */
    @JvmField
    val primaryStats: MediaStats = mediaStats
    /** The same object as [sessionStats], under the name app.media.progress.MediaProgressTracker reads it by. */
    @JvmField
    val secondaryStats: MediaStats = sessionStats
    /**
     * Copy-on-write, so loops in dispatchEvent, onStarted2 and the posted pause callback walk a
     * snapshot, and listeners may be added or removed during dispatch. addListener and
     * removeListener also lock the set itself.
     */
    @JvmField
    val listeners: CopyOnWriteArraySet<PlayerListener> = CopyOnWriteArraySet<PlayerListener>()

    /**
     * Added to the app lifecycle in initPlayer and removed in releaseSession.
     */
    val lifecycleListener: LifecycleListener = object : LifecycleListener {
        override fun onBackground(appInteraction: Boolean) {
            val playbackInstance = player ?: return
            val playerState = playbackInstance.getPlayerState()
            // Backgrounding ends the session only when the app enables background stop and the
            // engine is playing or paused. playingStarted decides whether endSession writes final
            // stats, so a session that never reached playing gets an end reason but no final
            // numbers.
            if (AppManager.isBackgroundStopEnabled() &&
                (playerState == PlayerState.PLAY || playerState == PlayerState.PAUSED)
            ) {
                endSession(playingStarted)
            }
        }

        override fun onForeground(appInteraction: Boolean, appLoggedOn: Boolean) {
            // Returning to the foreground resumes only a paused player, after the shared playback
            // timer is reset.
            if (this@BasePlayer.isPaused()) {
                AppLog.getInstance().playbackTimer.reset()
                this@BasePlayer.onResumed()
            }
        }
    }

    /**
     * Only a successful refresh acts: it pushes the controller's new access token into the current
     * engine player. Cleared tokens and failed refreshes are ignored.
     */
    val tokenListener: TokenListener = object : TokenListener {
        override fun onTokenCleared() {
        }

        override fun onTokenRefreshFailed(refreshResult: RefreshResult) {
        }

        override fun onTokenRefreshed(refreshResult: RefreshResult) {
            val accessToken = authController.accessToken
            // log is the companion's logger.
            val logger = log
            logger.info("attempting to set new access token on player")
            val playbackInstance = player
            if (playbackInstance != null) {
                playbackInstance.setAccessToken(accessToken)
                logger.info("access token set successful!")
            } else {
                logger.info("could not set new access token! mPlayer == null!")
            }
        }
    }

    /**
     * Play time summed over play spans: onPaused2 and endSession add now minus playStartTime, and
     * endSession hands the total to the tracker and zeroes it.
     */
    @JvmField
    var totalPlayTime: Long = 0L
    /**
     * Start of the current play span, 0 when none is open. handlePlaying sets it, and closing the
     * span resets it to 0.
     */
    @JvmField
    var playStartTime: Long = 0L
    /**
     * Set by onStarted2. The next handlePlaying turns the gap into the tracker's startupTimeMs and
     * clears it, so only the first play after a start measures startup.
     */
    var bufferStartTime: Long = 0L
    /**
     * Stats follow-ups, seek notices, pause callbacks, stop and error tasks are all posted through
     * this main-looper handler, so they run on the main thread in posting order.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val activity: WeakReference<Activity> = WeakReference(activity)

    /**
     * holds the pcdQueryId for logging
     */
    @JvmField
    var pcdQueryId: String?
    @JvmField
    val playerSource: PlayerSource
    /**
     * Selects the MAIN-only setup (audio focus, display listener, volume) and the inline or
     * multiview decoder choice in createPlaybackConfig.
     */
    val sessionType: MediaSessionType
    val playerType: PlayerType
    val playerFactory: PlayerFactory
    /**
     * May be null; it is passed to the factory unchanged.
     */
    val videoSize: Size?
    @JvmField
    val retryHandler: RetryHandler

    /**
     * A ViewPlayerSource is replaced by a VideoViewSource when its view contains a child tagged
     * "VideoView"; without a view or such a child, the given source is kept. pcdQueryId comes from
     * the session's program info, and the retry handler is bound to this player.
     */
    init {
        var source: PlayerSource = sessionParams.playerSource
        pcdQueryId = sessionParams.programInfo.pcdQueryId
        if (source is ViewPlayerSource) {
            val view = source.getView()
            if (view != null) {
                // The view tagged "VideoView" must be a VideoView, otherwise this cast throws.
                val videoView = view.findViewWithTag<View>("VideoView") as VideoView?
                if (videoView != null) {
                    source = VideoViewSource(videoView)
                }
            }
        }
        playerSource = source
        sessionType = sessionParams.mediaSessionType
        playerType = playbackParams.getPlayerType()
        playerFactory = PlayerFactory()
        videoSize = sessionParams.getPlayerSize()
        retryHandler = RetryHandler(RetryAction(this, 4))
    }

    /**
     * Update the the playback raw stats to what we have so far
     *
     * @param stats - the stream stats reported by the media engine
     */
    fun updateMediaStats(stats: MediaStats2) {
        AppLog.getInstance().debug("g", "onMediaStats() : stats = %s", stats.toString())
        // Requires playbackTracker to be set; the !! throws otherwise.
        val tracker = playbackTracker!!
        tracker.streamInfo = stats.streamInfo
        val variantId = stats.videoVariant
        val bitrate = stats.videoBitrate
        val variantCounts = tracker.variantCounts
        // First report for a variant: its count starts at 0 and the bitrate it was first seen with
        // is kept.
        if (!variantCounts.containsKey(variantId)) {
            variantCounts[variantId] = 0
            tracker.variantInitialBitrates[variantId] = bitrate
        }
        val timestamp = stats.timestamp
        // The key is present after the block above, so every report increments the count. For
        // example, three reports for variant 2 leave variantCounts[2] = 3, with the initial
        // bitrate taken from the first report.
        if (variantCounts.containsKey(variantId)) {
            variantCounts[variantId] = (variantCounts[variantId] as Int) + 1
            tracker.lastTimestamp = timestamp
        }
        // Strictly greater, so on a tie the variant that reached the peak first stays recorded.
        if (bitrate > tracker.peakBitrate) {
            tracker.peakVariantId = variantId
            tracker.peakBitrate = bitrate
        }
        val tracker2 = playbackTracker
        // The tracker updates above run on the calling thread; only the follow-up work is posted
        // to the main thread.
        mainHandler.post(MultiTaskRunnable(this, stats, tracker2, 1))
    }

    /**
     * Reports to MediaEventReporter first, with the ad flag but without the key, then forwards
     * type, key and value to each listener.
     */
    fun dispatchEvent(type: String?, key: String?, value: Long) {
        MediaEventReporter.report(value, type, null, adPlaying)
        for (callback in listeners) {
            callback.onEvent(type, key, value)
        }
    }

    fun removeListener(listener: PlayerListener?) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * position is in seconds and the engine takes milliseconds, so seek(90) asks for 90000. The
     * call does nothing unless the engine is playing or paused. seekFrom and seekTarget are set
     * only after the engine accepts the seek, so a MediaException leaves any earlier pending seek
     * intact and goes to onMediaError.
     */
    fun seek(position: Long) {
        AppLog.getInstance().debug("g", "called seek({}) seconds", position)
        val playbackInstance = player
        if (playbackInstance != null) {
            val playerState = playbackInstance.getPlayerState()
            if (playerState == PlayerState.PLAY || playerState == PlayerState.PAUSED) {
                try {
                    player!!.seek(1000L * position)
                    // seekFrom is the last cached position, not a fresh engine read; mediaTime2
                    // compares against it to decide when the seek has landed.
                    seekFrom = mediaTimeSec
                    seekTarget = position
                    AppLog.getInstance().debug("g", "set seek position {} from {}", seekTarget, seekFrom)
                    val from = seekFrom
                    val target = seekTarget
                    AppLog.getInstance().info("g", "onseek")
                    // SeekTask receives the from and target values as they were at this call.
                    mainHandler.post(SeekTask(this, from, target))
                } catch (e: MediaException) {
                    onMediaError(e.message, e.details, e.errorCode)
                }
            }
        }
    }

    /**
     * Playback
     */
    fun startPlayback(startPosition: Long, volume: Float) {
        // Calls from other threads throw IllegalStateException before any field changes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("should only call startPlayback() from main thread")
        }
        AppLog.getInstance().debug(
            "g",
            "player instance {} startPlayback({}) playbackInstance:{}",
            this,
            startPosition,
            player
        )
        val activity: Activity? = this.activity.get()
        // After termination, or once the Activity has been collected, nothing is set up and only
        // the warning below is logged.
        if (!terminated && activity != null) {
            this.startPosition = startPosition
            finished = false
            val sessionType: MediaSessionType = this.sessionType
            val context: Context = this.context
            // The audio focus helper is created once per player, and only for MAIN sessions.
            if (sessionType == MediaSessionType.MAIN && audioFocusHelper == null) {
                audioFocusHelper = AudioFocusHelper(context)
            }
            val params: PlaybackParams = playbackParams
            AppLog.getInstance().debug("PLAYBACKSEQUENCE", "Playback position: {}", params.getOffset())
            val playbackActivity: Activity? = this.activity.get()
            val conf: MediaConfig? = sharedConfig
            var createdInstance: Player? = null
            // Creation needs the shared MediaConfig, a SKU id and a live Activity; when any is
            // missing, createdInstance stays null and the generic error below is reported.
            if (conf != null && getSkuId() != null && playbackActivity != null) {
                try {
                    val pConf: PlaybackConfig = createPlaybackConfig(context, conf, params)
                    val playbackInstance = PlaybackInstance(playbackActivity, pConf, this)
                    // player is assigned before the factory call, and createdInstance reads it
                    // back afterwards, so whatever player holds after createPlayer becomes the
                    // result.
                    player = playbackInstance
                    playbackInstance.skuId = getSkuId()
                    playbackInstance.logInfo("set current SKU = " + playbackInstance.skuId)
                    playerFactory.createPlayer(
                        this.sessionType,
                        playerType,
                        params,
                        sessionId,
                        AppManager.appComponent.restSettingsProvider.get(),
                        this.context,
                        SourceListener(this, volume, params),
                        videoSize
                    )
                    createdInstance = player
                } catch (e: MediaException) {
                    onMediaError(e.message, e.details, e.errorCode)
                    createdInstance = null
                    player = createdInstance
                    return
                }
            }
            player = createdInstance

            if (createdInstance == null) {
                AppLog.getInstance().error("BasePlayer", "PlaybackInstance could not be created")
                // Every other failed creation is reported through this one error, with code 400,
                // whatever the actual cause.
                onMediaError("SKU ID is null", "", 400L)
            } else {
                AppLog.getInstance().debug("BasePlayer", "created new Playback Instance: {}", player)
                // Display and audio-focus setup run for MAIN sessions only.
                if (sessionType == MediaSessionType.MAIN) {
                    if (hdmiListener == null) {
                        // register the receiver to catch HDMI and wireless display events
                        val listener = PlaybackHDMIListener(context)
                        hdmiListener = listener
                        val hdmiContext: Context = listener.appContext
                        listener.stateReceiver = HDMIListener.StateReceiver(listener, hdmiContext)
                        // Collects vendor-specific wireless display, mirroring and HDMI broadcast
                        // actions, plus the platform HDMI_PLUG and WIFI_DISPLAY actions.
                        val filter = IntentFilter()
                        filter.addAction("com.samsung.wfd.STATE_CHANGED")
                        filter.addAction("com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED")
                        filter.addAction("com.motorola.intent.action.externaldisplaystate")
                        filter.addAction("com.lge.bridge.HDMI_STATUS")
                        filter.addAction("android.intent.action.HDMI_PLUG")
                        filter.addAction("HDMI_CABLE_CONNECTED")
                        filter.addAction("HDMI_CABLE_DISCONNECTED")
                        filter.addAction("com.htc.MIRROR_DISPLAY_STATE_CHANGED")
                        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT")
                        filter.addAction("com.sonymobile.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED")
                        filter.addAction("android.intent.action.WIFI_DISPLAY")
                        filter.addAction("com.samsung.intent.action.WIFI_DISPLAY")
                        filter.addAction("com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED")
                        val sdkInt = Build.VERSION.SDK_INT
                        // Below API 23 the HDMI audio plug broadcast is watched; from API 23 an
                        // AudioDeviceCallback is registered instead.
                        if (sdkInt < Build.VERSION_CODES.M) {
                            filter.addAction("android.media.action.HDMI_AUDIO_PLUG")
                        }
                        filter.addCategory("android.intent.category.DEFAULT")
                        // From Android 13 the receiver is registered through ContextCompat with an
                        // explicit exported flag, so broadcasts sent by other apps still reach it.
                        if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
                            hdmiContext.registerReceiver(listener, filter)
                        } else {
                            ContextCompat.registerReceiver(hdmiContext, listener, filter, ContextCompat.RECEIVER_EXPORTED)
                        }
                        if (sdkInt >= Build.VERSION_CODES.M) {
                            // "audio" is the audio service name. With a null handler, the device
                            // callback is delivered on the main looper.
                            val audioManager = hdmiContext.getSystemService("audio") as AudioManager?
                            if (audioManager != null) {
                                val deviceListener = AudioDeviceListener(listener)
                                listener.audioDeviceCallback = deviceListener
                                audioManager.registerAudioDeviceCallback(deviceListener, null)
                            }
                        }
                        // Asks for a status broadcast, so the listener can learn the current state
                        // without waiting for a change.
                        hdmiContext.sendBroadcast(Intent("com.lge.bridge.HDMI_STATUS_REQUEST"))
                        hdmiListener!!.callback = PlaybackCallbackAdapter(1, this, listener)
                    }
                    // Non-null here because MAIN sessions create the helper at the top of
                    // startPlayback.
                    val focusHelper = audioFocusHelper!!
                    val audioManager = focusHelper.audioManager
                    if (audioManager != null) {
                        // A lasting focus request on the music stream.
                        audioManager.requestAudioFocus(focusHelper, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    }
                    // The media controller is marked not playing on non-TV devices always, and on
                    // TV devices only when pendingStateReset was raised. The flag is cleared
                    // afterwards either way.
                    if (!AppManager.isTvDevice() || AudioFocusHelper.pendingStateReset) {
                        val controller = focusHelper.mediaController
                        if (controller != null) {
                            MediaControllerHelper.setPlaying(controller, false)
                        }
                    }
                    AudioFocusHelper.pendingStateReset = false
                }
            }
            return
        }
        AppLog.getInstance().warn(
            "g",
            "startPlayback either terminated {} or has null activity {}",
            terminated,
            activity
        )
    }

    /**
     * Posted to the main thread, so any thread may call it. It cancels a pending retry, marks the
     * player not playing and stops the engine; with no player, it releases the session directly.
     * The token listener is removed even when stop throws, because that exception is caught and
     * reported.
     */
    open fun stopPlayback2() {
        mainHandler.post(object : Runnable {
            override fun run() {
                AppLog.getInstance().debug(
                    "g",
                    "player instance {} stopPlayback() playbackInstance:{}",
                    this@BasePlayer,
                    player
                )
                val retry = retryHandler
                val handler = retry.handler
                if (handler != null) {
                    handler.removeCallbacks(retry.retryRunnable)
                }
                isPlaying = false
                val playbackInstance = player
                if (playbackInstance != null) {
                    try {
                        playbackInstance.stop()
                    } catch (e: MediaException) {
                        AppLog.getInstance().info("g", e.message)
                        onMediaError(e.message, e.details, e.errorCode)
                    }
                } else {
                    releaseSession()
                }
                AppLog.getInstance().verbose("g", "stopPlayback: unregistering token listener")
                authController.removeTokenStatusListener(tokenListener)
            }
        })
    }

    /**
     * update CC Settings
     */
    fun updateCcSettings() {
        AppLog.getInstance().info("g", "update CC Settings")
        // No-op without a player.
        if (player == null) return
        val options = CaptionSettings.selectedCaption
        try {
            // Captions are enabled only when the user turned them on and the session is not
            // inline, so inline players always have them disabled.
            if (CaptionSettings.captionsEnabled && !sessionType.isInline()) {
                player!!.enableClosedCaptions(options)
            } else {
                player!!.disableClosedCaptions()
            }
        } catch (e: MediaException) {
            onMediaError(e.message, e.details, e.errorCode)
        }
    }

    /**
     * Only logs the acquisition; the playback URL is not stored.
     */
    final override fun onSessionAcquired(playbackUrl: String?) {
        AppLog.getInstance().debug("g", "Sessions Acquired Successfully")
    }

    /**
     * The instance id lands in dispatchEvent's type slot and the event type in its key slot.
     */
    final override fun onEvent(instanceId: String?, type: String?, value: Long) {
        dispatchEvent(instanceId, type, value)
    }

    /**
     * Stream session errors take the same path as engine errors, including the warning-code
     * filter.
     */
    final override fun onError(message: String, detail: String?, code: Long) {
        onMediaError(message, detail, code)
    }

    fun addListener(listener: PlayerListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Posted after stopPlayback2's task on internal errors, so it runs after the stop on the main
     * thread.
     */
    open fun scheduleStop() {
        mainHandler.post(ActionDispatcher(this, 1))
    }

    /**
     * Builds the engine config from the shared MediaConfig and this session's params. The
     * OkHttpClient is static and built only while httpClient is null, which holds on the first
     * call and after cancelHttpCalls. Every later call reuses it.
     */
    fun createPlaybackConfig(
        context: Context,
        conf: MediaConfig,
        params: PlaybackParams
    ): PlaybackConfig {
        val carrier = conf.carrier
        // The media server is always reached over https at the configured host.
        val serverUrl: String = "https://" + conf.mediaHost
        val sf = EngineConfig()
        sf.carrier = carrier
        sf.product = conf.product
        sf.version = conf.version
        sf.deviceId = conf.deviceId
        // The device id serves as both the device id and the unique id.
        sf.uniqueId = conf.deviceId
        sf.clientId = conf.clientId
        val hardware = Build.HARDWARE
        val device = Build.DEVICE
        val manufacturer = Build.MANUFACTURER
        if (device.equals("g35emmc", ignoreCase = true) && hardware.equals("amlogic", ignoreCase = true)) {
            manufacturer.equals("ACMETV", ignoreCase = true)
        }
        (context.getSystemService("phone") as TelephonyManager).phoneType
        // Engine debug logging is always off.
        val debugLogging: Boolean = false
        sf.serverUrl = serverUrl
        sf.debugLogging = debugLogging
        val rt = HashMap<String, String>(16)
        if (httpClient == null) {
            val cacheDirectory = File(context.cacheDir, "acmetv_media_cache")
            val okHttpBuilder = AppManager.appComponent.restClientProvider.get().createHttpClientBuilder()
            // 5 s to connect and 15 s per read.
            okHttpBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS)
            okHttpBuilder.readTimeout(15000L, TimeUnit.MILLISECONDS)
            // The Cache object is kept in mediaCache and reused when the client is rebuilt after
            // cancelHttpCalls, so this code opens the cache directory through only one Cache
            // object.
            okHttpBuilder.cache(mediaCache ?: okhttp3.Cache(cacheDirectory, CACHE_SIZE).also { mediaCache = it })
            val stripCurlLogger: Boolean? = java.lang.Boolean.TRUE
            if (stripCurlLogger != null) {
                // only the first curl logging interceptor is dropped
                val interceptors = okHttpBuilder.interceptors()
                val iterator = interceptors.iterator()
                while (iterator.hasNext()) {
                    val interceptor = iterator.next()
                    if (interceptor is CurlLoggerInterceptor) {
                        interceptors.remove(interceptor)
                        break
                    }
                }
            }
            httpClient = okHttpBuilder.build()
        }
        //build the playback config
        val config = PlaybackConfig(sf, rt, httpClient!!)
        // Hardware decoding is on only when the configuration explicitly prefers HARDWARE; any
        // other preference leaves it off.
        config.useHardwareDecoder =
            params.getPlaybackConfiguration().preferredDecoder == PlaybackConfiguration.PreferredDecoder.HARDWARE
        config.maxBitrate = params.getPlaybackConfiguration().maxBitrate
        config.minBitrate = params.getPlaybackConfiguration().minBitrate
        config.startBitrate = params.getPlaybackConfiguration().startBitrate

        val sessionType = this.sessionType
        // Inline players take the software video decoder from the remote client config and
        // multiview players take their own decoder. Other session types keep PlaybackConfig's
        // default decoder.
        if (sessionType.isInline()) {
            val inlinePlayerInitConfig = AppManager.appComponent.getClientConfig()
                .getObject(InlinePlayerInitConfig::class.java, "inlineplayer_config") as InlinePlayerInitConfig
            config.videoDecoder = inlinePlayerInitConfig.softwareVideoDecoder
        } else if (sessionType == MediaSessionType.MULTIVIEW) {
            config.videoDecoder = params.getPlaybackConfiguration().multiviewVideoDecoder
        }
        // The stored preferred track applies unless forceStereo replaces it below with an English
        // stereo track.
        config.preferredAudioTrack = AppPreferences.getInstance().getPreferredAudioTrack()
        config.deviceCapabilities = ClientUtils.getDeviceCapabilities()

        if (params.getPlaybackConfiguration().forceStereo) {
            config.preferredAudioTrack = MobiAudioTrack("eng", MobiAudioTrackType.STEREO, "eng")
        }

        val mediaAttributes: MediaAttributes? = params.getDataSource()
        // avcOnly limits the data source's video MIME preferences to H.264 (video/avc). It
        // requires a data source, because of the !!. A JSON failure is only logged.
        if (params.getPlaybackConfiguration().avcOnly) {
            try {
                mediaAttributes!!.setVideoMimeTypePreferences(JSONArray("[\"video/avc\"]"))
            } catch (e: JSONException) {
                AppLog.getInstance().error("g", "failed to setVideoMimeTypePreferences for AVC only")
            }
        }
        // Without a data source, the config's mediaAttributes keep their default.
        if (mediaAttributes != null) config.mediaAttributes = mediaAttributes
        return config
    }

    /**
     * Defers to postEndOfMedia, which subclasses may override.
     */
    fun onEndOfMedia() {
        AppLog.getInstance().debug("g", "endOfMediaEvent ")
        postEndOfMedia()
    }

    /**
     * Saves the program data.
     */
    fun saveProgramData() {
        // Both the EPG channel and the program data must be present before the logger's program
        // info is updated.
        if (epgProgram != null && programData != null) {
            AppLog.getInstance().programInfo.update(epgProgram, programData)
        }
    }

    /**
     * Gets the media time in seconds.
     *
     * @return the media time in seconds.
     */
    val mediaTime2: Long get() {
        val playbackInstance = player
        if (playbackInstance != null) {
            // While playing, the engine position in milliseconds becomes whole seconds and is
            // cached in mediaTimeSec.
            if (isPlaying) {
                try {
                    val position = playbackInstance.getPosition() / 1000L
                    mediaTimeSec = position
                    val target = seekTarget
                    val from = seekFrom
                    // A pending seek is reported until the engine shows it landed. Forward:
                    // seeking from 100 to 160 returns 160 while the engine still reads 100 or
                    // less, then clears once it passes 100. Backward: from 100 to 40 returns 40
                    // while the engine reads 100 or 0.
                    val offset = target - from
                    if (offset > 0L) {
                        if (position <= from) {
                            return target
                        }
                        seekTarget = -1L
                        seekFrom = -1L
                    } else if (offset < 0L) {
                        if (position == from || position == 0L) {
                            return target
                        }
                        seekTarget = -1L
                        seekFrom = -1L
                    }
                } catch (e: Exception) {
                    AppLog.getInstance().error("g", "Failed to getMediaTime() with exception {}", e.message)
                }
            } else {
                // When not playing, a pending seek target (for example, one set while paused) is
                // returned as is.
                val target = seekTarget
                if (target != -1L) {
                    return target
                }
            }
        }
        // Reached with no player, after an engine failure, or once no seek is pending.
        return mediaTimeSec
    }

    /**
     * Starts at max(0, offset) seconds, in milliseconds: an offset of -5 loads at 0 and an offset
     * of 30 at 30000. Needs player and params. A MediaException from load or setVolume skips the
     * token and lifecycle registrations and the stats reset.
     */
    open fun initPlayer(media: String?, volume: Float, params: PlaybackParams?) {
        try {
            player!!.load(media, playerSource, Math.max(0L, params!!.getOffset()) * 1000L)
            player!!.setVolume(volume)
            AppLog.getInstance().info("g", "registering token status listener")
            authController.addTokenStatusListener(tokenListener)
            val appLifecycle = AppManager.lifecycle
            lifecycle = appLifecycle
            appLifecycle!!.addListener(lifecycleListener)
            resetMediaStats()
        } catch (e: MediaException) {
            onMediaError(e.message, e.details, e.errorCode)
        }
    }

    /**
     * False without a player.
     */
    fun isPaused(): Boolean {
        val playbackInstance = player
        return playbackInstance != null && playbackInstance.getPlayerState() == PlayerState.PAUSED
    }

    /**
     * Locks the logger instance, so saving program info and logging the end event do not
     * interleave with other code holding that lock.
     */
    open fun logPlaybackEnd() {
        synchronized(AppLog.getInstance()) {
            saveProgramData()
            AppLog.getInstance().logEvent(PlaybackEndedEvent.withPcdQueryID(sessionStats, pcdQueryId))
        }
    }

    /**
     * This is actually an "ended" event. So take all and update all to the logger.
     */
    open fun endSession(finalAction: Boolean) {
        var bufferingTotal = 0L
        // Closes an open play span. For example, a start at 1000, now at 1030 and a previous total
        // of 20 give 50.
        if (playStartTime > 0L) {
            totalPlayTime = TimeUtils.now() - playStartTime + totalPlayTime
            playStartTime = 0L
        }
        // The total is handed over and zeroed only when a tracker exists; otherwise it keeps
        // accumulating.
        val tracker = playbackTracker
        if (tracker != null) {
            tracker.totalPlayTime = totalPlayTime
            totalPlayTime = 0L
        }
        // During an ad only play time is recorded; end reasons and stats stay as they are.
        if (adPlaying) return

        // An error end carries the tracker's error code as a decimal string, "NA" when the code is
        // -1, and null when there is no tracker.
        if (playbackError) {
            val errorReason: String? = if (tracker != null) {
                if (tracker.errorCode != -1L) tracker.errorCode.toString() else "NA"
            } else {
                null
            }
            AppLog.getInstance().currentMediaStats.setEndReason(MediaStats.EndReason.ERROR, errorReason)
            sessionStats.setEndReason(MediaStats.EndReason.ERROR, errorReason)
        } else {
            AppLog.getInstance().currentMediaStats.setEndReason(MediaStats.EndReason.USER, "STOP")
            sessionStats.setEndReason(MediaStats.EndReason.USER, "STOP")
        }
        val finalStats = playbackTracker
        // Final stats are written only when finalAction is true and a tracker exists; otherwise
        // only the end reason above is set.
        if (finalAction && finalStats != null) {
            AppLog.getInstance().debug("g", "log video stopped")
            AppLog.getInstance().currentMediaStats.updateMediaLastTimestamp()
            mediaStats.updateMediaLastTimestamp()
            sessionStats.updateMediaLastTimestamp()
            AppLog.getInstance().currentMediaStats.VideoLastPosition = getPlaybackPosition().toString()
            mediaStats.VideoLastPosition = getPlaybackPosition().toString()
            sessionStats.VideoLastPosition = getPlaybackPosition().toString()
            val bufferingInfo = AppLog.getInstance().playbackBufferingInfo
            // Buffering durations are summed. For example, 2, 3 and 5 give a total of 10 over 3
            // events.
            val bufferingDurations = finalStats.bufferingEvents
            if (!bufferingDurations.isEmpty()) {
                for (duration in bufferingDurations) {
                    bufferingTotal += duration
                }
            }
            bufferingInfo.update(bufferingTotal, bufferingDurations.size)
            AppLog.getInstance().currentMediaStats.update(finalStats)
            sessionStats.update(finalStats)
            if (!adPlaying) {
                AppLog.getInstance().mediaInfo.update(playbackParams, finalStats)
            }
            logPlaybackEnd()
            // Counts are cleared after logging so the next session starts from zero, and the debug
            // overlay's ad tracking starts over as well.
            AppLog.getInstance().currentMediaStats.clearCounts()
            sessionStats.clearCounts()
            DebugOverlay.lastPeriodId = null
            DebugOverlay.adCount = 0
            DebugOverlay.lastAdStartMillis = -1L
            AppLog.getInstance().info("DebugOverlay", "HMM Ad Info reset.")
        }
    }

    /**
     * handlePlaying posts the same task class with 0 instead of 1.
     */
    open fun postEndOfMedia() {
        mainHandler.post(EndOfMediaTask(this, 1))
    }

    /**
     * Logs the code in hex, then posts the stop followed by scheduleStop's action, so both run on
     * the main thread in that order.
     */
    fun onMediaInternalError2(errorCode: Long, errorDescription: String?) {
        AppLog.getInstance().error(
            "g",
            "onMediaInternalError() : description = {} : errorCode = 0x{}",
            errorDescription,
            java.lang.Long.toHexString(errorCode)
        )
        // Setting the error flag makes endSession() record an ERROR end reason instead of a
        // user stop.
        playbackError = true
        AppLog.getInstance().info("g", "onMediaInternalError() calling stopPlayback()")
        stopPlayback2()
        scheduleStop()
    }

    /**
     * Any code other than the two warning codes is fatal. The playback session id goes into both
     * stats, all HTTP calls on the shared client are cancelled and the client is dropped, and a
     * DispatchTask with the message and code is posted. Warnings are only logged.
     */
    open fun onMediaError(message: String?, details: String?, errorCode: Long) {
        // these two codes are only reported as recoverable warnings
        if (errorCode != 2147549186L && errorCode != 2147549185L) {
            AppLog.getInstance().currentMediaStats.updatePlaybackSessionID(playbackSessionId)
            sessionStats.updatePlaybackSessionID(playbackSessionId)
            cancelHttpCalls()
            mainHandler.post(DispatchTask(this, message, errorCode, 0))
            return
        }
        // A stuck-buffering warning is also recorded in Crashlytics as a MediaException.
        if (message != null && message.contains("Playback stuck buffering and not loading")) {
            Crashlytics.recordException(MediaException(errorCode, message))
        }
        AppLog.getInstance().warn(
            "g",
            "warning: recoverable exception happened: {}, code = {} ",
            message,
            java.lang.Long.toHexString(errorCode)
        )
    }

    /**
     * Closes the play span the same way endSession does, then notifies the stream session manager
     * and the listeners.
     */
    open fun onPaused2() {
        AppLog.getInstance().debug("g", "onPaused()")
        if (playStartTime > 0L) {
            totalPlayTime = TimeUtils.now() - playStartTime + totalPlayTime
            playStartTime = 0L
        }

        // Allow session to be released
        val manager = streamSessionManager
        if (manager != null) {
            // Locks the manager so the check and the scheduling are one step. A pause job that is
            // already underway or scheduled is left alone, so repeated pauses do not push the 300
            // s timer back.
            synchronized(manager) {
                AppLog.getInstance().info("StreamSessionManager", "stream pause notified to stream session manager")
                val pauseJob = manager.pauseJob
                if (!pauseJob.worker.isUnderwayOrScheduled()) {
                    WorkerQueue.ScheduledJob.schedule(pauseJob, 300, TimeUnit.SECONDS)
                }
            }
        }

        // the listeners hear of the pause (onPrepared is the session's paused callback, PlayerStatusCallback)
        mainHandler.post { for (callback in listeners) callback.onPrepared() }
    }

    /**
     * Pauses requested from outside take the same path as the engine's pause callback.
     */
    fun onPauseRequested() {
        AppLog.getInstance().debug("g", "onPaused ")
        onPaused2()
    }

    /**
     * Each call opens a new play span and posts an EndOfMediaTask with 0. Startup time is measured
     * only on the first play after onStarted2. onResumed runs once per start and never during an
     * ad.
     */
    open fun handlePlaying() {
        AppLog.getInstance().verbose("g", "onPlaying()")
        if (bufferStartTime > 0L) {
            // Needs playbackTracker whenever a buffer start is pending.
            playbackTracker!!.startupTimeMs = TimeUtils.now() - bufferStartTime
            bufferStartTime = 0L
        }
        playStartTime = TimeUtils.now()
        isPlaying = true
        if (!adPlaying && !playingStarted) {
            AppLog.getInstance().playbackTimer.reset()
            onResumed()
        }
        playingStarted = true
        mainHandler.post(EndOfMediaTask(this, 0))
    }

    /**
     * MAIN sessions set the volume before the shared play handling.
     */
    fun onPlaying() {
        AppLog.getInstance().debug("g", "onPlaying ")
        val logger = timingLogger
        if (logger != null) {
            logger.addSplit("(media lib) onPlaying")
        }
        if (sessionType == MediaSessionType.MAIN) {
            val currentSession: SessionParams? = PlaybackSessions.getInstance().session
            var volume = 1.0f
            if (currentSession != null &&
                (if (currentSession.mediaSessionType == MediaSessionType.MAIN) currentSession.muted else true)
            ) {
                volume = 0.0f
            }
            val playbackInstance = player
            if (playbackInstance != null) {
                playbackInstance.setVolume(volume)
            }
        }

        handlePlaying()
    }

    /**
     * Marks a new start. playingStarted is reset, content end reasons become PLAYBACK_NOT_ENDED
     * outside ads, the buffer timer starts, and listeners receive the tracker, which may be null.
     */
    open fun onStarted2() {
        playingStarted = false
        AppLog.getInstance().info("g", "onStarted()")
        if (!adPlaying) {
            val endReason = MediaStats.EndReason.PLAYBACK_NOT_ENDED
            AppLog.getInstance().currentMediaStats.setEndReason(endReason)
            sessionStats.setEndReason(endReason)
        }
        bufferStartTime = TimeUtils.now()
        for (callback in listeners) {
            callback.onSessionStarted(playbackTracker)
        }
    }

    /** Lets go of the player's session once its engine stopped (subclasses log the end first). */
    open fun release() {
        releaseSession()
    }

    /**
     * Removes the lifecycle listener and ends the stream session. fromAction runs the end action
     * on the subscribing thread, ReleaseAction then runs on the main thread after it completes,
     * and errors go to ErrorConsumer. The subscription is not kept, so nothing here can cancel it.
     */
    open fun releaseSession() {
        val appLifecycle: AppLifecycle? = lifecycle
        appLifecycle?.removeListener(lifecycleListener)
        val manager: StreamSessionManager? = streamSessionManager
        val completable: Completable = if (manager != null) {
            io.reactivex.rxjava3.core.Completable.fromAction(EndSessionAction(manager, 2))
        } else {
            io.reactivex.rxjava3.core.Completable.complete()
        }
        val peek = completable.observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(ReleaseAction(this, 3))
            .doOnError(ErrorConsumer(18))
        peek.hide().subscribe()
    }

    open fun resetMediaStats() {
        val stats = playbackTracker
        // Media info and stats are reset only outside ads, so an ad does not wipe the content's
        // statistics.
        if (!adPlaying) {
            AppLog.getInstance().mediaInfo.update(playbackParams, stats)
        }
        if (adPlaying) return
        AppLog.getInstance().currentMediaStats.resetMediaStatsInfo()
        mediaStats.resetMediaStatsInfo()
        sessionStats.resetMediaStatsInfo()
        // Start positions come from the subclass's getPlaybackPosition at the time of the reset.
        AppLog.getInstance().currentMediaStats.VideoStartPosition = getPlaybackPosition().toString()
        mediaStats.VideoStartPosition = getPlaybackPosition().toString()
        sessionStats.VideoStartPosition = getPlaybackPosition().toString()
        AppLog.getInstance().currentMediaStats.updateMediaStartedTimestamp()
        sessionStats.updateMediaStartedTimestamp()
    }

    /**
     * Subclass position used for the start and last positions in the stats.
     */
    abstract fun getPlaybackPosition(): Long

    /**
     * Taken from the playback params unless a subclass overrides it.
     */
    open fun getMediaId(): String? = playbackParams.getMediaId()

    /** The id of what this player plays (channel, VOD item or recording); null when there is none. */
    abstract fun getSkuId(): String?

    abstract fun onResumed()

    /**
     * State shared by every player: the media config, the HTTP client and its cache, and the
     * session id written into stats on fatal errors.
     */
    companion object {
        // Must be set before startPlayback; otherwise no instance is created and the generic error
        // is reported.
        @JvmField
        var sharedConfig: MediaConfig? = null

        // Built lazily by createPlaybackConfig and cleared by cancelHttpCalls.
        @JvmField
        var httpClient: OkHttpClient? = null

        // Outlives client rebuilds so the same Cache object is reused.
        private var mediaCache: okhttp3.Cache? = null

        @JvmField
        var completionObserver: CallbackCompletableObserver? = null

        // Written into currentMediaStats and sessionStats by onMediaError on fatal errors.
        @JvmField
        var playbackSessionId: Int = 1

        // Used by the token listener to log access-token updates.
        @JvmField
        val log: Logger = LoggerFactory.getLogger("ACCESSTOKEN")

        /** The size of the players' shared HTTP cache, in bytes. */
        const val CACHE_SIZE: Long = 50L * 1024L * 1024L

        // Cancels the shared client's queued and running calls, then drops the client so the next
        // createPlaybackConfig builds a new one; does nothing when there is no client.
        @JvmStatic
        fun cancelHttpCalls() {
            val client = httpClient
            if (client != null) {
                client.dispatcher.cancelAll()
                httpClient = null
            }
        }
    }

    /** The clock the player times its play and buffering by (TimeUtils.now(), seconds). */
    val clock get() = TimeUtils

    /**
     * Holds playback while a slate blackout covers the stream: the engine pause is posted by the
     * caller; this does the pause bookkeeping (play time, the stream session's release timer).
     */
    fun suspendPlayback() = onPauseRequested()

    /** Names this player in log lines: its session type and session id. */
    val playerTag: String
        get() = "$sessionType/$sessionId"

    /** The media time in seconds ([mediaTime2]), under the name the live update task reads it by. */
    fun getCurrentPosition(): Long = mediaTime2

    /** [player], under the name the tear-down after a stop (app.dispatch4.DispatchRunnable kind 3) clears it by. */
    var playbackInstance: Player?
        get() = player
        set(value) {
            // Writes through to player, so clearing it here also clears control and makes every
            // null check on player see no instance.
            player = value
        }

    /** Cleared by the tear-down after a stop, before the listeners hear onPlayerCleaned. */
    @Volatile
    var isActive: Boolean = false

    /** Takes the video surface out of the player's view again (the inverse of VideoView.prepare). */
    fun releaseSurface() {
        (playerSource.getView() as? VideoView)?.release()
    }
}
