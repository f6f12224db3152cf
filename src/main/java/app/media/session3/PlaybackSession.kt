/*
 * Runs one media playback: an Android MediaSessionCompat and its controller, a player, a state
 * machine and a blackout controller, all tied to one FrameLayout. A deep-link URI enters through
 * playUri, which parses it into a PlaybackRequest. On the lite-EPG live path it builds a live
 * session model straight from the EPG channel; otherwise fetchSession loads one off the main
 * thread. Either way the result reaches startPlayback, which authorizes and builds media params
 * and a URL, or restarts the player, depending on the state's ordinal. Asynchronous results are
 * checked against released and the current request, so only the latest request is acted on.
 * Listeners live in a concurrent queue, and collaborators report through a reflective
 * SessionCallback proxy backed by SessionCallbackHandler.
 */
package app.media.session3

import io.reactivex.rxjava3.functions.Action as PlaybackAction
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function as RxFunction
import app.cache.CallbackAdapter
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Size
import android.util.TimingLogger
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.internal.functions.Functions
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaFeatures
import com.symerex.client.connect.core.media.blackout.BlackoutAPI
import com.symerex.client.connect.core.media.blackout.BlackoutController
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.harmonic.HarmonicState
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.media.session.authorization.PlaybackAuthorizer
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.mediaengine.MediaException
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils as AudioFocusHelper
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import app.config.ClientConfigLoader
import app.config.ClientConfigSaver
import app.config.ResultMapper as ParamsConsumer
import app.disk.PlaybackConsumer
import app.di2.AppComponent
import dispatch.LogConfigDispatch
import dispatch.SessionCallbackAdapter
import dispatcher.PlaybackRequestDispatch
import app.dispatch4.DispatchAdapter
import app.dispatch4.Handlers
import handlers.ResultMapper
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue
import app.deeplink2.DeepLinkBuilder
import app.content3.ResponseMapper2
import app.media2.MediaStats as MediaStats2
import app.playback.PlaybackSessionModel
import app.playback.PlaybackSessionProvider
import app.media.session2.LiveMediaSession
import app.media3.PlaybackParams
import app.media.session2.RecordingMediaSession
import app.media.session2.VodMediaSession
import app.player2.BasePlayer
import runnables.RequestCallbackRunnable
import app.garvetix.PlaybackStats
import app.launcher.DeferredTask as ResultCallbackRunnable
import app.screenlock.MobiAudioTrack
import app.media3.MediaPolicyLoader
import com.symerex.client.connect.core.media.params.LiveSkuFilter
import app.binders.FrameViewHolder
import views.MediaChecks
import views.PlayerViewHolder
import app.media.session3.SessionCallback as SessionCallbackImpl
import enginecore.PlayerSource
import enginecore.ViewPlayerSource
import com.symerex.client.connect.core.epg.channel
import com.symerex.client.connect.core.epg.fromChannel

/**
 * The constructor wires everything, registers the instance with MediaSessionFactory as its last
 * step, and casts listener to Fragment, so the object passed must be both a BlockableFragment and
 * a Fragment or construction throws ClassCastException.
 */
class PlaybackSession(activity: Activity, layout: FrameLayout, timeshiftId: String, sessionType: MediaSessionType, listener: BlockableFragment) {

    companion object {
        /**
         * Tag for every AppLogger call in this file, including those in PlaybackRequest.fromUri.
         */
        private const val LOG_TAG = "MediaSession"
    }

    /**
     * Set by playUri only on the fetch path and only when monitoring or catchup is asked for; it
     * is always removed from callbacks before being cleared, so the queue never keeps a stale
     * instance.
     */
    var defaultCallback: DefaultSessionCallback? = null
    /**
     * Replaced at the start of every playUri, before any asynchronous work; later results are
     * compared against it by identity or by isSameRequest, so a newer request makes older ones
     * stale. startPlayback and programInfo require it to be non-null.
     */
    var currentRequest: PlaybackRequest? = null
    @JvmField
    var currentSession: PlaybackSessionModel? = null
    /**
     * Holds the subscription of the latest authorization chain started by startPlayback.
     */
    var authorizationObserver: ConsumerSingleObserver<*>? = null
    @JvmField
    var player : BasePlayer? = null

    /** The session's player (the [player] field), as MainObserver asks for it. */
    fun getPlayer(): BasePlayer? = player
    /**
     * Only one fetch is live at a time: fetchSession disposes this before subscribing a new chain,
     * so a superseded fetch never delivers to PlaybackConsumer.
     */
    var playbackObserver: ConsumerSingleObserver<*>? = null
    var completionObserver: CallbackCompletableObserver? = null
    /**
     * Concurrent queue, so adds and removes may come from any thread; duplicates are not filtered,
     * and removeCallback drops one matching entry.
     */
    val callbacks: ConcurrentLinkedQueue<SessionCallback>
    /**
     * Dynamic java.lang.reflect.Proxy implementing SessionCallback; calls made on it go to a
     * SessionCallbackHandler holding this session. PlayerStatusCallback and
     * SessionCallbackPlayback are given this proxy rather than the queue.
     */
    val callbackProxy: SessionCallback
    var isInitialized: Boolean
    /**
     * Replaced by playUri with the caller's configuration or a fresh default; startPlayback passes
     * it to every media builder, and copyPlaybackConfiguration reads its profile and quality.
     */
    var playbackConfiguration: PlaybackConfiguration
    var pendingSeekPosition: Long
    /**
     * Checked by playUri, the lite-EPG program subscriber and shouldStoreFetchedSession; once
     * true, new requests return false and pending results are dropped.
     */
    var released: Boolean
    @JvmField
    val errorHandler: PlaybackErrorHandler
    /**
     * Starts as PLAY; switchToLive overwrites it with the player's current state before replaying.
     */
    var playerState : PlayerState
    /**
     * Source of playerSource and getPlayerSize; when it is null the size is 0x0.
     */
    var viewHolder: FrameViewHolder?
    val mediaSessionType: MediaSessionType
    /** [mediaSessionType] as the field NielsenMediaTracker reads (set before init ends, so session listeners see it). */
    @JvmField
    val sessionType: MediaSessionType = sessionType
    /**
     * The application context, so the long-lived media session and controllers do not keep the
     * Activity alive; the Activity itself is held only weakly.
     */
    val appContext: Context
    @JvmField
    val activityRef: WeakReference<Activity>
    @JvmField
    val mediaSession: MediaSessionCompat
    /**
     * Attached to the player in the restart branch of startPlayback, so the old player's events
     * reach the session while it stops.
     */
    val sessionListener : PlayerStatusCallback
    @JvmField
    val mediaController: MediaControllerCompat
    /**
     * The first entry placed in callbacks; it is registered during construction, before any
     * playback.
     */
    val playbackController: SessionCallbackPlayback
    @JvmField
    val stateMachine: SessionStateManager
    /**
     * The last constructor argument is true only for MAIN sessions.
     */
    val blackoutController: BlackoutController
    val timeshiftTracker: TimeshiftTracker
    val fragment: Fragment

    init {
        // The holder wraps the given layout and becomes viewHolder; the container it exposes is
        // where players draw and what getPlayerSize measures.
        val frameViewHolder = FrameViewHolder(layout)
        callbacks = ConcurrentLinkedQueue<SessionCallback>()
        // The proxy is created before the collaborators that take it, because PlayerStatusCallback
        // and SessionCallbackPlayback receive it in their constructors.
        callbackProxy = Proxy.newProxyInstance(PlaybackSession::class.java.classLoader,
                arrayOf<Class<*>>(SessionCallback::class.java),
                SessionCallbackHandler(this)
        ) as SessionCallback

        isInitialized = false
        playbackConfiguration = PlaybackConfiguration()
        // -1 is the starting value; nothing else in this file changes it.
        pendingSeekPosition = -1
        released = false
        errorHandler = PlaybackErrorHandler(this)
        playerState = PlayerState.PLAY
        viewHolder = frameViewHolder
        mediaSessionType = sessionType
        appContext = activity.applicationContext.applicationContext
        activityRef = WeakReference(activity)
        // timeshiftId is used as the media session's tag.
        mediaSession = MediaSessionCompat(appContext, timeshiftId)
        // Passing null sets no media-button receiver intent on the session.
        mediaSession.setMediaButtonReceiver(null)

        // The session callback is given a main-looper Handler, so transport commands arrive on the
        // main thread whatever thread sends them.
        mediaSession.setCallback(
                SessionCallbackImpl(
                        this, listener),
                Handler(Looper.getMainLooper())
        )
        sessionListener = PlayerStatusCallback(appContext, this, callbackProxy)

        // Declares that the session handles media buttons and transport controls.
        mediaSession.setFlags(0
                or MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        // The controller is built from this session's token, so commands sent through it reach the
        // callback set above; it needs the session created first.
        mediaController = MediaControllerCompat(appContext, mediaSession.sessionToken)

        playbackController = SessionCallbackPlayback(appContext, this, mediaController, callbackProxy)
        stateMachine = SessionStateManager(this)

        // playbackController goes into the queue during construction, so it is present before any
        // other listener is added.
        addCallback(playbackController)
        // The blackout controller receives the two inner listener objects, which give it back this
        // session and its current model.
        blackoutController = BlackoutController(BlackoutListener(), PlaybackStateListener(), BlackoutAPI(), appContext, sessionType == MediaSessionType.MAIN)
        timeshiftTracker = TimeshiftTracker(this)
        // The blackout controller's error callback observes this session through the controller.
        mediaController.registerCallback(blackoutController.errorCallback, null)

        // The same object passed as listener; DefaultSessionCallback casts it back to
        // BlockableFragment.
        fragment = listener as Fragment
        // Registered only after every field is assigned, so the factory never sees a half-built
        // session.
        MediaSessionFactory.register(this)
    }

    /**
     * No duplicate check: adding the same callback twice puts it in the queue twice.
     */
    fun addCallback(c: SessionCallback) {
        callbacks.add(c)
    }

    /** [addCallback] under the name the inline player's session setup calls (InlinePlayerSessionFactory). */
    fun addListener(listener: SessionCallback) = addCallback(listener)

    /** Where this session's players draw: the holder's container, which PlaybackCallback gives a VideoView. */
    val playerSource: PlayerSource
        get() = ViewPlayerSource(viewHolder?.containerView)

    /** The request being played; its PCD query id goes into the playback logs. */
    val programInfo: PlaybackRequest
        get() = currentRequest!!

    /** Set by the mute control: a muted session's MAIN player plays silent. */
    var muted: Boolean = false

    /**
     * Starts or restarts playback of currentSession for currentRequest; both must be set. It
     * returns at once if the Activity is gone. A running blackout is stopped unless the new
     * request is live and its id equals the blackout channel's content key. The state's ordinal
     * then picks the work: 0 or 1 authorize and start fresh, 2 or 4 restart through the existing
     * player. Any other ordinal does nothing, and in that case the done callback is not run.
     */
    fun startPlayback(metricsLogger: TimingLogger?, forceDaiFallback: Boolean, sameProgramUpdated: Boolean, callback: PlaybackAction?) {
        val stateManager = stateMachine

        // A collected Activity means no UI to play into, so nothing happens, including the
        // blackout handling below.
        if (activityRef.get() == null) return

        val req = currentRequest
        val currentMediaType = req!!.mediaType
        val mediaType = MediaConstants.MEDIA_TYPE.LIVE
        // Worked case: a blackout active on channel key "A" with a new live request for id "A" is
        // kept; a live request for "B" or any non-live request stops it.
        if (mediaType == currentMediaType) {
            val activeController = blackoutController.activeController
            val blackoutId = if (activeController != null) activeController.channel.contentKey else null
            // req.id!! throws if the URI carried no id.
            val isBlackoutIdenticalToCurrentId = req.id!! == blackoutId
            if (!isBlackoutIdenticalToCurrentId) {
                blackoutController.stopBlackout("Blackout controller invalid for new playback request.")
            }
        } else {
            blackoutController.stopBlackout("Blackout controller invalid for new playback request.")
        }

        // Without a callback, an empty action is used so later steps always have one.
        val doneCallback = callback ?: Functions.EMPTY_ACTION

        // This block only logs, and only for live sessions; it still requires channelContent and
        // its channel to be present.
        if(currentSession!!.mediaType == mediaType) {
            val channel = currentSession!!.channelContent!!.channel

            AppLogger.getInstance().debug(LOG_TAG,
                    "in state {}, request to play ref id {} " +
                            "media id {} (Channel {} - {}), current player {}",
                    stateManager, channel!!.contentKey, channel.mediaId, channel.channelNumber,
                    channel.name, player)
        }

        // Branches follow the ordinal of the current state.
        when (stateManager.state.ordinal) {
            // The state is moved to AUTHORIZING_PLAYBACK before any asynchronous work starts, so
            // later calls see the new state at once.
            0, 1 -> {
                val sessionModel = currentSession!!
                stateManager.setState(State.AUTHORIZING_PLAYBACK, true)
                // seekPosition is 0 when the URI had none or an unparsable one; an explicit
                // negative value is handled per branch below.
                val seekPosition = currentRequest!!.seekPosition
                // Translate the requested seek position into a start position for the media type.
                val startPosition: Int = when (sessionModel.mediaType!!.ordinal) {
                    // Ordinal 0, the branch that later builds a LiveMediaSession: a negative seek
                    // gives 0; otherwise the seek is capped at duration - 1 and shifted by the
                    // program start. With start_time 1000 and duration 3600, seek 120 gives 1120
                    // and seek 5000 gives 4599. Without program content it is 0.
                    0 -> {
                        if (seekPosition >= 0) {
                            val programContent = sessionModel.programContent
                            if (programContent != null) {
                                val program = programContent.program
                                val position = (Math.min(seekPosition.toLong(), program.duration - 1L) + program.start_time).toInt()
                                AppLogger.getInstance().debug(LOG_TAG, "translated live start position to {}", position)
                                position
                            } else {
                                0
                            }
                        } else {
                            0
                        }
                    }
                    // Ordinal 1, the VodMediaSession branch: the seek is clamped into [0, duration
                    // - 1]; with duration 600, seek -1 gives 0 and seek 900 gives 599.
                    1 -> Math.max(0L, Math.min(seekPosition.toLong(), sessionModel.channelContent!!.duration!!.toLong() - 1L)).toInt()
                    // Ordinal 2, the recording branch: the seek is clamped at 0 and capped at the
                    // recording duration - 1, then offset by recording_start_time. Without a
                    // recording, the program's duration and start_time are used instead. With
                    // neither, it throws IllegalArgumentException.
                    2 -> {
                        val recording = sessionModel.recordingContent!!.recording
                        val position: Long
                        if (recording != null) {
                            val clampedPosition = Math.max(0, seekPosition)
                            position = Math.min(clampedPosition.toLong(), ClientUtils.getRecordingDuration(recording).toLong() - 1L) +
                                    recording.recording_start_time
                        } else {
                            val programContent = sessionModel.programContent
                                    ?: throw IllegalArgumentException("Recording session without recording or program: $sessionModel")
                            val program = programContent.program
                            val clampedPosition = Math.max(0, seekPosition)
                            position = Math.min(clampedPosition.toLong(), program.duration - 1L) + program.start_time
                        }
                        AppLogger.getInstance().debug(LOG_TAG, "translated recording start position to {}", position.toInt())
                        position.toInt()
                    }
                    else -> throw IllegalArgumentException("Unknown player type")
                }

                // The inputs below are read once, so every media-type branch builds its params
                // from the same values.
                val controller: AuthController = AppManager.dependencies.authController
                val options = playbackConfiguration
                // The translated start position; every builder below receives it as offset.
                val offset = startPosition.toLong()
                // Decides the recording SKU below: the catchup SKU of the current program when
                // true, else the recording's first SKU.
                val isStartOver = sessionModel.isStartOverAvailable
                // Empty when the request had none; an empty value keeps the selected media's own
                // id at the mediaId step.
                val alternateMediaId = currentRequest?.alternateMediaId ?: ""
                val context = appContext
                val sessionType = mediaSessionType

                // Params are built by the same ordinal as the start position: 0 live, 1 VOD, 2
                // recording; any other ordinal throws.
                val params: PlaybackParams = when (sessionModel.mediaType!!.ordinal) {
                    0 -> {
                        val zoneId = AppManager.dependencies.profileManager.getZoneId()
                        // channelData is null unless the model's type is LIVE, and the !! on the
                        // next line then throws.
                        val channelData: ChannelData? = if (sessionModel.mediaType == mediaType) {
                            sessionModel.channelContent?.channel?.channelData
                        } else {
                            null
                        }
                        val channel = Channel(channelData!!)
                        val primaryMedia = channel.primaryMedia
                        val daiMedia = channel.daiMedia
                        val alternateMedia = channel.alternateMedia
                        // DAI is available only when the feature flag is on and the channel's DAI
                        // media is playable.
                        val daiAvailable = MediaFeatures.isDaiEnabled() && MediaChecks.isPlayable(daiMedia)
                        val daiSupported = MediaChecks.supportsDai(channel)
                        // How long a recorded DAI fallback keeps DAI from being chosen again.
                        val stickinessDuration = AppManager.dependencies.getClientConfig().getLong("hmm_dai_fallback_stickiness_duration_sec")
                        val lastFallbackTime = HarmonicState.lastFallbackTime
                        // Expired when no fallback was recorded (0) or the time since it is at
                        // least the configured duration; with stickiness 300 and a fallback 100
                        // ago it is not expired, so DAI is skipped.
                        val fallbackExpired = !(lastFallbackTime != 0L && TimeUtils.now() - lastFallbackTime < stickinessDuration)

                        // Pick the media to play and the DAI parameters that go with it.
                        val selection: Pair<MediaData, String> = run select@{
                            // DAI wins only when available, supported, past the stickiness window
                            // and not a same-program update.
                            if (daiAvailable && daiSupported && fallbackExpired && !sameProgramUpdated) {
                                return@select Pair(daiMedia, channel.daiParams)
                            }
                            // Alternate media counts only when its feature flag is on, it is
                            // playable, and urlManager.lookup finds a value for its media class
                            // with an empty second key, as judged by AudioFocusHelper.hasValue.
                            val alternateAllowed = if (MediaFeatures.isAlternateMediaEnabled() && MediaChecks.isPlayable(alternateMedia)) {
                                val mediaClass = alternateMedia.media_class
                                val urlManager = AppManager.instance!!.urlManager()
                                AudioFocusHelper.hasValue(urlManager.lookup(Pair(mediaClass, "")))
                            } else {
                                false
                            }
                            // Alternate is used only when DAI is unavailable, and neither a forced
                            // DAI fallback nor a same-program update is in effect.
                            if (!daiAvailable && alternateAllowed && !forceDaiFallback && !sameProgramUpdated) {
                                return@select Pair(alternateMedia!!, "")
                            }
                            // Primary media is used only when the URL manager has a value for its
                            // media class.
                            if (primaryMedia != null) {
                                val mediaClass = primaryMedia.media_class
                                val urlManager = AppManager.instance!!.urlManager()
                                if (AudioFocusHelper.hasValue(urlManager.lookup(Pair(mediaClass, "")))) {
                                    return@select Pair(primaryMedia, "")
                                }
                            }
                            val defaultArtifactType = AppManager.dependencies.getClientConfig().getString("default_media_artifact_type")
                            // An empty configured artifact type never matches, so this step is
                            // skipped.
                            val defaultMedia = channel.mediaList.firstOrNull {
                                defaultArtifactType.isNotEmpty() && defaultArtifactType == it.artifact_type
                            }
                            // A default-type media needs a non-empty class and aspect ratio, and a
                            // URL-manager hit for its class.
                            if (defaultMedia != null && defaultMedia.media_class.length > 0
                                    && defaultMedia.media_aspect_ratio.length > 0) {
                                val mediaClass = defaultMedia.media_class
                                val urlManager = AppManager.instance!!.urlManager()
                                if (AudioFocusHelper.hasValue(urlManager.lookup(Pair(mediaClass, "")))) {
                                    return@select Pair(defaultMedia, "")
                                }
                            }
                            // The last resort needs no lookup, so the selection always yields a
                            // media.
                            Pair(MediaData("primary", channel.defaultMediaClass, channel.mediaId, channel.defaultAspectRatio), "")
                        }

                        val media = selection.first
                        val mediaClass = media.media_class
                        val aspectRatio = media.media_aspect_ratio
                        // A non-empty alternate_media_id from the URI replaces the selected
                        // media's id.
                        val mediaId = if (alternateMediaId.length == 0) media.media_id else alternateMediaId
                        val daiParams = selection.second
                        val builderContext = context.applicationContext
                        val program = sessionModel.currentProgram()
                        val builder = LiveMediaSession.Builder(LiveMediaSession.Builder::class.java, builderContext, aspectRatio,
                                MediaPolicyLoader.loadMediaPolicy(), options, mediaClass, sessionType, media.artifact_type)
                        builder.channel = channel
                        builder.program = program
                        builder.mediaId = mediaId
                        builder.forceDaiFallback = forceDaiFallback
                        builder.sameProgramUpdated = sameProgramUpdated
                        builder.mediaClass = mediaClass
                        builder.aspectRatio = aspectRatio
                        builder.daiParams = daiParams
                        val vendingManager = VendingManager.getInstance()
                        // The channel's SKU ids (none when null) are filtered by LiveSkuFilter,
                        // blocking on the calling thread; any error gives an empty list instead of
                        // failing playback.
                        val skuIds = Observable.fromIterable(channel.skuIds ?: emptyList())
                                .filter(LiveSkuFilter::invoke)
                                .toList()
                                .onErrorReturnItem(emptyList())
                                .blockingGet()
                        builder.sku = vendingManager.findOfferId(skuIds)
                        builder.zoneId = zoneId
                        builder.offset = offset
                        LiveMediaSession(builder)
                    }
                    // VOD: artifact type is "NA" when the VOD has no media, and the builder's
                    // startTime is set from the VOD duration.
                    1 -> {
                        val vod = sessionModel.channelContent!!.vod
                        val zoneId = AppManager.dependencies.profileManager.getZoneId()
                        val firstMedia = vod.media.firstOrNull()
                        val artifactType = firstMedia?.artifact_type ?: "NA"
                        val builder = VodMediaSession.Builder(context, vod, MediaPolicyLoader.loadMediaPolicy(), options, sessionType, artifactType)
                        builder.sku = VendingManager.getInstance().findOfferId(vod.sku_ids)
                        builder.zoneId = zoneId
                        builder.offset = offset
                        builder.startTime = vod.duration.toLong()
                        VodMediaSession(builder)
                    }
                    // Recording: the channel comes from the EPG repository by the recording's
                    // channel id; without start-over, sku_id[0] requires at least one SKU.
                    2 -> {
                        val recording = sessionModel.channelContent!!.recording
                        val channel = AppManager.dependencies.epgRepository.getChannel(recording.channel_id)
                        val zoneId = AppManager.dependencies.profileManager.getZoneId()
                        val sku = if (isStartOver) {
                            RecordingUtils.getCatchupSku(sessionModel.currentProgram())
                        } else {
                            recording.sku_id[0]
                        }
                        val builder = RecordingMediaSession.Builder(context, channel, sessionModel.channelContent!!.recording,
                                options, MediaPolicyLoader.loadMediaPolicy(), sessionType)
                        builder.offset = offset
                        builder.isStartOver = isStartOver
                        builder.sku = sku
                        builder.zoneId = zoneId
                        RecordingMediaSession(builder)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                // The URL is built synchronously on the calling thread from the params and the
                // current view size.
                val urlManager = AppManager.instance!!.urlManager()
                val size = getPlayerSize()
                val urlContext = appContext
                val playerType: PlayerType = params.playerType
                val urlSessionType = mediaSessionType
                val url: String
                try {
                    // A MediaException becomes IllegalStateException, which propagates out of
                    // startPlayback to its caller.
                    url = urlManager.buildUrl(urlContext, params, urlSessionType, null, playerType, true, size)
                } catch (e: MediaException) {
                    throw IllegalStateException("Wrong params to URL Manager: $e")
                }
                // Read again here; it may be null by now and is passed on as is.
                val activity = activityRef.get()
                // Authorization runs on the io scheduler and its result is delivered on the main
                // thread; PlaybackCallback receives the model, logger and done callback, and
                // errors go to errorHandler.
                authorizationObserver = PlaybackAuthorizer.authorize(appContext, activity, controller, sessionModel,
                        params, url, mediaController)
                        .map(ParamsConsumer(params, 4) as io.reactivex.rxjava3.functions.Function<Any, Any>)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PlaybackCallback(this, sessionModel, metricsLogger, doneCallback, 0),
                                errorHandler) as ConsumerSingleObserver<*>
            }
            // Ordinals 2 and 4 restart: the state moves to RESTARTING_PLAYBACK, sessionListener is
            // attached to the current player, and a PlaybackRequestDispatch over that player runs.
            // Only completion matters, after which the logger records a split.
            // PlaybackErrorCallback receives the original flags and done callback.
            2, 4 -> {
                stateManager.setState(
                    State.RESTARTING_PLAYBACK,
                    true
                )
                metricsLogger?.addSplit("request stop existing playback")
                player!!.addListener(sessionListener)
                val extraStep = player
                Observable.create(PlaybackRequestDispatch(
                    1, this, extraStep
                )).ignoreElements().doOnComplete(
                    LogConfigDispatch(
                        metricsLogger,
                        5
                    )
                ).subscribe(
                    PlaybackErrorCallback(
                        this@PlaybackSession, metricsLogger, forceDaiFallback,
                        sameProgramUpdated, doneCallback
                    ), errorHandler
                )
            }
        }
    }

    /**
     * Entry point for a deep-link URI; it must be called on the main thread or it throws. It
     * returns false when released, when the Activity is gone, for a duplicate during a state other
     * than STOPPED or PLAYING, or when the lite-EPG path finds no channel. Otherwise it returns
     * true, though playback may start later.
     */
    fun playUri(uri: Uri, playbackConfiguration: PlaybackConfiguration?): Boolean {
        var playbackConfiguration = playbackConfiguration
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException("must call authorizeAndStartPlaybackForUri from main thread")
        }

        AppLogger.getInstance().info(LOG_TAG, "authorizeAndStartPlaybackForUri: {}", uri)

        val context = activityRef.get()
        if (released || context == null) return false

        // isSameRequestInProgress is false in STOPPED, so in practice only a duplicate arriving
        // while PLAYING goes on to be replayed; a duplicate in any transitional state is dropped.
        if (this.isSameRequestInProgress(uri)) {
            val currentState = stateMachine.state
            if (currentState != State.STOPPED && currentState != State.PLAYING) {
                return false
            }
        }

        // The monitoring callback of the previous request is removed before the new one is parsed.
        if (defaultCallback != null) {
            removeCallback(defaultCallback!!)
            defaultCallback = null
        }

        // currentRequest is replaced before any asynchronous step, so results of earlier requests
        // fail their checks against it.
        val request = PlaybackRequest.fromUri(uri)
        currentRequest = request

        // A null configuration becomes a fresh default, and that object is stored as this
        // session's configuration.
        playbackConfiguration = playbackConfiguration?: PlaybackConfiguration()
        this.playbackConfiguration = playbackConfiguration

        val logger = playbackConfiguration.timingLogger

        // The lite-EPG shortcut applies only to live requests whose URI says seekPosition=-1
        // explicitly, because fromUri turns a missing position into 0.
        if(AppManager.isLiteEpgEnabled()) {
            if(request.mediaType == MediaConstants.MEDIA_TYPE.LIVE
                    && request.seekPosition == -1) {
                logger?.addSplit("parsed uri")
                // The Activity is checked again before the EPG lookup.
                if(activityRef.get() == null) return false

                val channel = AppManager.dependencies.epgRepository.getChannel(request.id)
                if(channel != null) {
                    // A channel with neither DAI nor alternate media starts at once without a
                    // program; otherwise the program airing now is fetched first, and the session
                    // starts from it.
                    if(channel.daiMedia == null && channel.alternateMedia == null) {
                        startSessionFromProgram(request, logger, channel
                                , null)
                    }else {
                        AppManager.dependencies.epgRepository.getProgramAt(
                                    TimeUtils.now(), channel.contentKey!!, false)
                                    .subscribe({ result ->
                                        // A result for a request that was replaced or released is dropped.
                                        if (released || currentRequest !== request) return@subscribe
                                        val program = result
                                        startSessionFromProgram(request, logger, channel,
                                                program)
                                    }, CallbackAdapter(16)
                                    )
                    }
                    // True is returned even when the start waits on the program lookup.
                    return  true
                }
                // No channel ends the call; this path never falls back to fetchSession.
                return false
            }
        }

        // The monitoring callback is installed only on the fetch path, for monitored playback or
        // catchup requests.
        if (playbackConfiguration.monitorPlayback || currentRequest!!.isCatchup) {
            defaultCallback = DefaultSessionCallback()
            addCallback(defaultCallback!!)
        }

        // usePartialData is true here, so a live request takes the general branch of fetchSession
        // rather than the non-flattened one.
        fetchSession(context, request, true,
                ResultCallbackRunnable(1, this, logger))

        return true
    }

    /**
     * True for the same object. With start-over, only another start-over model with the same
     * program id matches. Otherwise media type and channel-content id must both match, so live "A"
     * and VOD "A" differ. Missing content throws through !!.
     */
    fun isSameSession(sessionModel: PlaybackSessionModel?): Boolean {
        if (currentSession === sessionModel) return true

        if (currentSession == null || sessionModel == null)
            return false

        if (currentSession!!.isStartOverAvailable) {
            return (sessionModel.isStartOverAvailable
                    && currentSession!!.programContent!!.id ==
                    sessionModel.programContent!!.id)
        }
        return (currentSession!!.mediaType == sessionModel.mediaType &&
                currentSession!!.channelContent!!.id ==
                        sessionModel.channelContent!!.id)
    }

    /**
     * Loads a PlaybackSessionModel off the main thread and delivers it on the main thread to
     * PlaybackConsumer, together with the session that was current at call time. Catchup loads the
     * recording and builds a catchup-enabled recording session. Live without partial data disables
     * flattening. Everything else uses a plain request. Each chain takes its first result or fails
     * with an error.
     */
    fun fetchSession(context: Context, param: PlaybackRequest, usePartialData: Boolean, onComplete: PlaybackAction?) {
        // Captured before the fetch, so PlaybackConsumer can compare the model playing when the
        // request was made against the fetched one.
        val currentSession = this.currentSession

        // Disposing the previous observer means only the newest fetch reaches PlaybackConsumer.
        if (playbackObserver != null) {
            DisposableHelper.dispose(playbackObserver!!)
            playbackObserver = null
        }

        val mediaType = param.mediaType
        val mediaId = param.id

        val d: Single<*>
        if (param.isCatchup) {
            val singleSession = ThumbnailSource()
            val request =  PlaybackSessionProvider.SessionRequest(
                    MediaConstants.MEDIA_TYPE.RECORDING, mediaId)
            request.catchupEnabled = true
            val recordingProvider = PlaybackSessionProvider(request)
            val recordingSingle = RecordingUtils.loadRecording(mediaId)
            val mapper = ResultMapper(recordingProvider, 3)
            d = SingleFlatMap(recordingSingle, mapper)
                    .toObservable()
                    .flatMap(
                            ClientConfigSaver(singleSession, context) as RxFunction<Any, Observable<Any>>, DispatchAdapter(23) as BiFunction<Any, Any, Any>
                    )
                    .firstOrError()
        } else if (MediaConstants.MEDIA_TYPE.LIVE == mediaType && !usePartialData) {
            val singleSession = ThumbnailSource()
            val request = PlaybackSessionProvider.SessionRequest(MediaConstants.MEDIA_TYPE.LIVE,
                    mediaId)
            request.flattenEnabled = false
            val liveProvider = PlaybackSessionProvider(request)
            d = liveProvider.fetchSessionModel()
                    .flatMap(ClientConfigLoader(singleSession, context) as RxFunction<Any, Observable<Any>>, DispatchAdapter(23) as BiFunction<Any, Any, Any>)
                    .firstOrError()
        } else {
            val singleSession = ThumbnailSource()
            val request = PlaybackSessionProvider.SessionRequest(mediaType, mediaId)
            val liveProvider = PlaybackSessionProvider(request)
            d = liveProvider.fetchSessionModel()
                    .flatMap(ResponseMapper2(singleSession, context) as RxFunction<Any, Observable<Any>>, DispatchAdapter(23) as BiFunction<Any, Any, Any>)
                    .firstOrError()
        }

        // SessionCallbackAdapter sees the error as a side effect before errorHandler receives it.
        val errorConsumer = SessionCallbackAdapter(param, 10)
        playbackObserver = io.reactivex.rxjava3.internal.operators.single.SingleDoOnError(d, errorConsumer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaybackConsumer(this, currentSession, param,
                        onComplete, 1), errorHandler) as ConsumerSingleObserver<*>
    }

    /**
     * Each debug parameter of the player's control is put on its own line, with a leading newline:
     * ["a", "b"] gives "\na\nb". With no player, no control or no parameters the result is "{}".
     */
    fun getDebugInfo(): String {
        if (player != null) {
            val playerParams = if(player!!.control != null) player!!.control!!.debugParams() else arrayOf<String>()
            if (AudioFocusHelper.isNotEmpty(playerParams)) {
                val str = StringBuilder()
                for (string: String in playerParams) {
                    str.append('\n').append(string)
                }
                return str.toString()
            }
        }
        return "{}"
    }

    /**
     * Builds a fresh configuration for silent background playback with every UI element off; only
     * the profile name and quality are carried over from the current configuration.
     */
    fun copyPlaybackConfiguration(): PlaybackConfiguration {
        val configuration = PlaybackConfiguration()
        val hmmEnabled = playbackConfiguration.profileName
        configuration.showSpinner = false
        configuration.showControls = false
        configuration.showTitle = false
        configuration.showOverlay = false
        configuration.showErrors = false
        configuration.profileName = hmmEnabled
        configuration.quality = playbackConfiguration.quality
        configuration.silent = true
        configuration.background = true
        return configuration
    }

    /**
     * MAIN sessions measure their container; other sessions measure the container's parent. A
     * missing holder, container or parent gives 0x0, and a view not yet laid out also reports 0.
     */
    fun getPlayerSize(): Size {
        val holder: PlayerViewHolder? = viewHolder
        if (holder != null) {
            val container: View? = holder.containerView
            if (container != null) {
                if (mediaSessionType == MediaSessionType.MAIN) {
                    return Size(container.width, container.height)
                }
                if (container.parent != null && container.parent is ViewGroup) {
                    val parent = container.parent as ViewGroup
                    return Size(parent.width, parent.height)
                }
            }
        }
        return Size(0, 0)
    }

    fun getMediaSessionToken(): MediaSessionCompat.Token {
        return mediaSession.sessionToken
    }

    /** The token of this session's media session (see getMediaSessionToken()). */
    fun getSessionToken(): MediaSessionCompat.Token = mediaSession.sessionToken

    /**
     * False whenever the state is STOPPED. True when the parsed URI matches currentRequest field
     * by field. For live requests with a session it is also true when the lite program found by
     * the URI's id has an id equal to the session's content key.
     */
    fun isSameRequestInProgress(uri: Uri): Boolean {
        val request = PlaybackRequest.fromUri(uri)
        if (stateMachine.state == State.STOPPED) return false
        if (request.isSameRequest(currentRequest)) {
            AppLogger.getInstance().debug(LOG_TAG, "playback request for ref id {}, already in progress", request.id)
            return true
        }

        val mediaType = request.mediaType
        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE && currentSession != null) {
            val id = uri.getQueryParameter("id")
            val channelData = AppManager.dependencies.epgRepository.getLiteProgram(id)
            if (channelData != null && currentSession!!.contentKey
                    == channelData.id) {
                return true
            }
        }
        return false
    }

    /**
     * Removes one matching entry; unknown callbacks are ignored.
     */
    fun removeCallback(c: SessionCallback) {
        callbacks.remove(c)
    }

    /**
     * Builds a live model from the channel and, when given, its program, then updates the logger's
     * tracker. It publishes empty metadata and stores the model as currentSession before
     * startPlayback, which dereferences it.
     */
    fun startSessionFromProgram(request: PlaybackRequest,
                                metricsLogger: TimingLogger?,
                                channel: Channel,
                                program : ProgramData?) {
        val playbackSession = PlaybackSessionModel()
        playbackSession.mediaType = MediaConstants.MEDIA_TYPE.LIVE
        val content = ContentDataMapper.fromChannel(channel)
        content.program = program
        playbackSession.channelContent = content
        if(program != null) playbackSession.programContent = ContentDataMapper.fromProgram(program)
        AppLogger.getInstance().tracker.update(channel, program)

        val metadata = MediaMetadataCompat.Builder().build()

        mediaSession.setMetadata(metadata)
        currentSession = playbackSession
        startPlayback(metricsLogger, false, false,
                RequestCallbackRunnable(2, this, request))
    }

    /**
     * Replays the channel as a live deep link positioned relative to the program start: absolute
     * 5000 with start_time 4000 gives offset 1000. It goes through playUri, so it must run on the
     * main thread and reuses the current configuration.
     */
    fun switchToLive(program: ProgramData, absoluteOffset: Long) {
        AppLogger.getInstance().debug(LOG_TAG, "Switch to live: seek to absolute timestamp {} " +
                "(current time is {})", absoluteOffset, TimeUtils.now())
        val id = program.channel_id
        val relativeOffset = absoluteOffset - program.start_time
        val uri = Uri.parse(DeepLinkBuilder.buildPlaybackLink(
                MediaConstants.MEDIA_TYPE.LIVE, id, relativeOffset, false))

        if (player != null) {
            // The player's state is kept before the replay; it is CLOSED when the player has no
            // control.
            playerState = player!!.control?.playerState()?: PlayerState.CLOSED
        }

        playUri(uri, playbackConfiguration)
    }

    /**
     * A fetched model is stored only if the session is not released, the request still equals
     * currentRequest, and the model is the same as the one playing, or nothing is playing yet.
     */
    fun shouldStoreFetchedSession(session: PlaybackSessionModel?, request: PlaybackRequest): Boolean {
        if (released) {
            AppLogger.getInstance().debug(LOG_TAG, "current session {} is already released. " +
                    "cancel playback flow.", this)
            return false
        }
        if (!request.isSameRequest(currentRequest)) {
            AppLogger.getInstance().debug(LOG_TAG, "Current parameters have changed and do not match previous" +
                    " params with ref id {}. Not storing fetched session model.", request.id)
            return false
        }
        if (!isSameSession(session) && currentSession != null) {
            AppLogger.getInstance().debug(LOG_TAG, "Drop current program for new request: old Ref Id: {}, " +
                    "current Ref Id:{} ",
                    if (session != null) session.channelContent!!.id else "null",
                    currentSession!!.channelContent!!.id)
            return false
        }
        return true
    }

    /**
     * Events a session listener receives; only onPlaybackAuthorized has a default body, so every
     * other method must be implemented.
     */
    interface SessionCallback {

        fun onProgramUpdated(program: Channel, actionSource: MediaSessionType, switchToFullScreenMode: Boolean)

        fun onTracksChanged(audioTracks: List<MobiAudioTrack>, selectedTrack: MobiAudioTrack)

        fun onPositionChanged(currentPosition: Long)

        fun onCatchupCompleted()

        fun onRelease()

        fun onPrepared()

        fun onStopped()
        fun onBuffering(percent: Int, position: Long)
        fun onProgress(duration: Long, position: Long)

        fun onError(errorMsg: PlaybackStats)

        fun onMetadata(data: ByteArray)

        fun onSeekCompleted(stats1: MediaStats2, stats2: PlaybackStats)

        fun onPlaybackStarted()
        fun onCompleted()

        /** The playback was authorized; the player is created next. */
        fun onPlaybackAuthorized() {}
    }

    /**
     * A [SessionCallback] that names the end of the media [onEndOfMedia] (NielsenMediaTracker, its only
     * user); PlayerStatusCallback reports that end as [SessionCallback.onPrepared].
     */
    interface EventListener : SessionCallback {
        fun onEndOfMedia()
    }

    // Handed to the blackout controller.
    inner class BlackoutListener {
        /** The session this listener belongs to. */
        val playbackSession: PlaybackSession
            get() = this@PlaybackSession

        /** What the session plays now. */
        fun getCurrentSession(): PlaybackSessionModel? = currentSession
    }

    // Handed to the blackout controller.
    inner class PlaybackStateListener {
        /** The session this listener belongs to. */
        val playbackSession: PlaybackSession
            get() = this@PlaybackSession

        /** The same session, under the name the blackout enforcer reads it by. */
        val session: PlaybackSession
            get() = this@PlaybackSession
    }

    /**
     * Added by playUri for monitored or catchup playback; it removes itself once its condition is
     * met, and ignores every other event.
     */
    inner class DefaultSessionCallback : SessionCallback {
        override fun onProgramUpdated(program: Channel, actionSource: MediaSessionType, switchToFullScreenMode: Boolean) {}
        override fun onTracksChanged(audioTracks: List<MobiAudioTrack>, selectedTrack: MobiAudioTrack) {}

        /**
         * Removes itself when the player reports PLAY while the fragment has interaction blocked;
         * player must be non-null here.
         */
        override fun onPositionChanged(currentPosition: Long) {
            if (player!!.control?.playerState() == PlayerState.PLAY && fragment != null
                    && (fragment as BlockableFragment).isInteractionBlocked()
            ) {
                if (defaultCallback != null) {
                    removeCallback(defaultCallback!!)
                    defaultCallback = null
                }
            }
        }

        /**
         * Removes itself when the program or recording is missing or the program has catchup
         * enabled; otherwise it stays registered.
         */
        override fun onCatchupCompleted() {
            val program = currentSession!!.currentProgram()
            val recording = currentSession!!.currentRecording()
            if (program == null || recording == null || program.is_catchup_enabled) {
                if (defaultCallback != null) {
                    removeCallback(defaultCallback!!)
                    defaultCallback = null
                }
            }
        }

        override fun onRelease() {}
        override fun onPrepared() {}
        override fun onStopped() {}
        override fun onBuffering(percent: Int, position: Long) {}
        override fun onProgress(duration: Long, position: Long) {}
        override fun onError(errorMsg: PlaybackStats) {}
        override fun onMetadata(data: ByteArray) {}
        override fun onSeekCompleted(stats1: MediaStats2, stats2: PlaybackStats) {}
        override fun onPlaybackStarted() {}
        override fun onCompleted() {}
    }

    /**
     * A playback request parsed from a deep-link URI; equality is checked by isSameRequest.
     */
    class PlaybackRequest {

        var mediaType: MediaConstants.MEDIA_TYPE? = null
        var id: String? = null
        var seekPosition = 0
        var isCatchup = false
        var uri: Uri? = null
        var alternateMediaId: String? = null

        /** The PCD query the request came from ("pcdQueryId" in the URI), for the playback logs. */
        var pcdQueryId: String? = null

        companion object {

            /**
             * An unknown mediaType name makes valueOf throw IllegalArgumentException. A missing or
             * non-numeric seekPosition becomes 0. isCatchup is true only for "true" in any case. A
             * missing alternate_media_id becomes "".
             */
            fun fromUri(uri: Uri): PlaybackRequest {
                val mediaTypeString: String? = uri.getQueryParameter("mediaType")
                val mediaType = if (mediaTypeString != null) {
                    MediaConstants.MEDIA_TYPE.valueOf(mediaTypeString)
                } else null
                val id: String? = uri.getQueryParameter("id")
                val seekPositionString: String? = uri.getQueryParameter("seekPosition")
                var seekPosition = 0
                try {
                    // A missing parameter is null, which parseInt rejects with
                    // NumberFormatException; the catch below keeps 0.
                    seekPosition = Integer.parseInt(seekPositionString)
                } catch (e: java.lang.Exception) {
                    // ignore any position exceptions
                }
                val isCatchup: Boolean = java.lang.Boolean.parseBoolean(uri.getQueryParameter("isCatchup"))
                val alternateMediaId: String? = uri.getQueryParameter("alternate_media_id")
                val param = PlaybackRequest()
                param.mediaType = mediaType
                param.id = id
                param.isCatchup = isCatchup
                param.seekPosition = seekPosition
                param.uri = uri
                param.pcdQueryId = uri.getQueryParameter("pcdQueryId")
                param.alternateMediaId = alternateMediaId ?: ""
                AppLogger.getInstance().debug(LOG_TAG, "URI parsed: mediaType == {}, ID == {}, starting " +
                        "position == {} is catchup == {}, uri == {}",
                        mediaType, id, param.seekPosition, isCatchup, uri)
                return param
            }
        }

        /**
         * Compares media type, id, seek position, catchup flag and alternate media id; uri and
         * pcdQueryId are ignored, so two URIs that differ only in pcdQueryId count as the same
         * request.
         */
        fun isSameRequest(param: PlaybackRequest?): Boolean {
            return param != null && this.mediaType == param.mediaType &&
                    this.id == param.id &&
                    this.seekPosition == param.seekPosition &&
                    this.isCatchup == param.isCatchup &&
                    this.alternateMediaId == param.alternateMediaId
        }
    }

    /**
     * Whether the session is between states (authorizing, starting, restarting or pausing): the
     * phone player takes no double-tap seek then.
     */
    fun isBusy(): Boolean = when (stateMachine.state) {
        State.AUTHORIZING_PLAYBACK, State.STARTING_PLAYBACK, State.RESTARTING_PLAYBACK,
        State.STARTING, State.PAUSING -> true
        else -> false
    }

    /** What the session may do on its own; the controls set it through custom actions. */
    class PlaybackSettings {
        /**
         * Whether playback may resume without the user (e.g. when the audio focus comes back);
         * off while a screen such as the PIN challenge holds the playback paused.
         */
        @Volatile
        var autoResume: Boolean = true

        /** Whether the playing item's metadata (title, description, duration, art) goes to the media session. */
        @JvmField
        var publishMetadata: Boolean = true

        /** The phone player's name for [autoResume]: off while its screen is stopped. */
        var autoRetry: Boolean
            get() = autoResume
            set(value) {
                autoResume = value
            }
    }

    /**
     * One instance, also exposed as config and playbackOptions, so a change through any of those
     * names is seen by all.
     */
    val playbackSettings = PlaybackSettings()

    /** The session's playback settings, as PlaybackConsumer reads them (publishMetadata). */
    @JvmField
    val config: PlaybackSettings = playbackSettings

    /**
     * A builder holding the playback state last published to the media session (SessionStateManager
     * sets it with each state); PlaybackConsumer republishes it with a fresh position.
     */
    @JvmField
    var stateBuilder: PlaybackStateCompat.Builder = PlaybackStateCompat.Builder()

    /** The model now playing, for Java callers that ask for it (currentSession is a field). */
    fun getCurrentSession(): PlaybackSessionModel? = currentSession

    /** The state machine, for Java callers that ask for it (stateMachine is a field). */
    fun getStateMachine(): SessionStateManager = stateMachine


    /** The session's state machine, under the name the controls' hide timer reads its state by. */
    val stateInfo: SessionStateManager
        get() = stateMachine

    /** The session's player, under the name the live update task (app.stats.DispatchRunnable kind 6) reads it by. */
    val playerWrapper: BasePlayer?
        get() = player

    /** The session's state machine, under the name the live update task reads it by. */
    val stateManager: SessionStateManager
        get() = stateMachine

    /** The session's playback settings under the name the phone player sets them by. */
    val playbackOptions: PlaybackSettings
        get() = playbackSettings

    /** The live channel and start position of the last timeshift, as the phone player reads them. */
    val positionTracker: TimeshiftTracker
        get() = timeshiftTracker

    /** Where the session's playback stats go: the app logger, whose flush sends what is pending. */
    val statsReporter: AppLogger
        get() = AppLogger.getInstance()

    /**
     * The model the cached playbackDataValue was built from, compared by identity.
     */
    private var playbackDataModel: PlaybackSessionModel? = null
    private var playbackDataValue: playbackdata.PlaybackData? = null

    /**
     * What the phone player plays in the current session model: the content asked for (the
     * recording, the channel, else the program), the program, the next episode and the media type
     * (all null while no session model exists). The same object is given back while the session
     * model stays, so a parental unlock recorded on it lasts for that playback.
     */
    val playbackData: playbackdata.PlaybackData
        get() {
            val model = currentSession
            var data = playbackDataValue
            // The cache is rebuilt only when none exists or currentSession is a different object,
            // so the same model keeps returning the same PlaybackData.
            if (data == null || model !== playbackDataModel) {
                data = playbackdata.PlaybackData(
                    model?.recordingContent ?: model?.channelContent ?: model?.programContent,
                    model?.programContent, model?.resolvedNextEpisode, model?.mediaType)
                playbackDataValue = data
                playbackDataModel = model
            }
            return data
        }
}
