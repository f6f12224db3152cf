/*
 * Runs a live-channel playback session on top of BasePlayer, optionally routing the stream through
 * a client-side ad tracker and logging program, playback, performance and error events to
 * AppLogger. initPlayer decides from the channel's DAI info and a server-config artifact list
 * whether to prepare the tracker first; startAdTracking then wires it up and starts the base
 * player with the URL it returns. The current EPG program is fetched once into cachedSetup and
 * replayed to the start, end and video-start logging paths. The program timing fields are shared
 * between the pause, play and end handlers, and logProgramEnded resets them for the next program.
 * reportError classifies failures into sequence codes and either restarts, fails or resumes
 * playback on the main thread.
 */
package app.harmonic

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import app.di.ActionDispatcher as PlaybackActionDispatcher
import app.alerts.SharedDataMapper
import app.binders.BinderUtils
import app.player2.SourceListener
import app.mappers.ProgramMapper
import app.media2.MediaStats as MediaStats2
import app.screenlock.MobiAudioTrack
import app.garvetix.PlaybackStats
import app.media3.PlaybackParams
import app.player2.BasePlayer
import app.media.session2.LiveMediaSession
import app.media.session3.PlaybackSession
import app.di2.AppComponent
import app.errors2.RequestTag
import app.resources.LogHelper
import app.performance.PerformanceTask

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.dalvivel.clientsideadtracking.OkHttpService
import com.dalvivel.clientsideadtracking.tracking.AdMetadataTracker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent
import com.symerex.client.connect.core.log.event.media.PlaybackEndedEvent
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent
import com.symerex.client.connect.core.log.event.media.ProgramEndedEvent
import com.symerex.client.connect.core.log.event.performance.DevPlaybackPerformanceEvent
import com.symerex.client.connect.core.log.event.performance.DevTaskInfo
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.harmonic.HarmonicAdTracker
import com.symerex.client.connect.core.media.harmonic.SessionIdHolder
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

import io.reactivex.rxjava3.internal.operators.single.SingleCache
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap

import kotlin.NoWhenBranchMatchedException
import kotlin.text.Regex
import com.symerex.client.connect.core.epg.channel

/**
 * The constructor reads session.currentSession with a non-null assertion, so a session must
 * already be active when this object is created; baseUrl must also be non-null.
 */
class HarmonicSession(
  session: PlaybackSession,
  context: Context,
  activity: Activity,
  playbackParams: PlaybackParams,
  streamSessionManager: StreamSessionManager?,
  baseUrl: String?
) : BasePlayer(session, context, activity, playbackParams, streamSessionManager, baseUrl!!) {

  /**
   * Program handed to logProgramEnded when the session reports a stop; onStopped then replaces it
   * with the new program.
   */
  var currentProgram: ProgramData? = null
  var programDurationSecs: Long = 0
  /**
   * Elapsed-time mark set by logProgramStarted; -1 or 0 means no program is being timed, and
   * updateProgramDuration then leaves the duration unchanged.
   */
  var playStartedTimestamp: Long = -1

  /**
   * Paused time accumulated by handlePlaying and subtracted from the program duration; cleared
   * after each program-ended event.
   */
  var pausedDuration: Long = 0
  /**
   * Set by onPaused2 only while the app is in the foreground; -1 means no pause is waiting to be
   * counted.
   */
  var foregroundTimestamp = -1L
  var manifestUrl: String? = null
  /**
   * Wall-clock millis of the last onStarted2; 0 means playback never started, which keeps
   * isMinLiveDurationReached false.
   */
  var lastResumeTimeMillis: Long = 0
  /**
   * Set after each handlePlaying so that handleStarted logs a program-ended event only once per
   * playing period.
   */
  var startLogPending = false
  @JvmField
  val session: PlaybackSession
  var adTracker: HarmonicAdTracker? = null
  /**
   * Single shared EPG lookup for the channel at server time; as a SingleCache it subscribes
   * upstream once and replays the same program or error to every later subscriber.
   */
  val cachedSetup: SingleCache<EpgProgramEntry>
  @JvmField
  val channel: Channel
  val assetId: String?
  var adSessionId: String? = "NA"
  var hmmServiceName: String = "NA"

  val playerListener = PlaybackListener()

  init {
    this.session = session
    channel = session.currentSession!!.channelContent.channel
    // An empty assetId means no request was present; a non-empty one makes logProgramStarted reset
    // the static blackout flag and log BlackoutShownEvent.
    assetId = if (session.currentRequest != null) {
      session.currentRequest!!.alternateMediaId
    } else {
      ""
    }
    // The fetch runs on the IO scheduler and results are delivered on the Android main thread, so
    // every subscriber callback below runs on the main thread.
    cachedSetup = SingleCache(
      io.reactivex.rxjava3.internal.operators.single.SingleDoOnError(
        SingleFlatMap(
          AppManager.dependencies.epgRepository
            .getProgramsSingle(TimeUtils.serverTime(), channel.id, false),
          SharedDataMapper(2) as io.reactivex.rxjava3.functions.Function<Any?, io.reactivex.rxjava3.core.SingleSource<EpgProgramEntry>>
        ),
        ProgramMapper(16)
      )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    )

    // Registered here and removed in scheduleStop, so only onStopped reacts until the session is
    // scheduled to stop.
    session.addCallback(playerListener)
  }

  override fun release() {
    // The program-ended event is logged only for a logged-in user with a live player;
    // onErrorComplete swallows a failed EPG lookup so release always continues to super.release.
    if (player != null && loginController.loginStatus == LoginStatus.LoggedIn) {
      val completable = io.reactivex.rxjava3.core.Completable.fromSingle(
        cachedSetup.doOnSuccess { programEntry ->
          logProgramEnded(programEntry.programData)
        })
      completable.hide().onErrorComplete().subscribe()
    }
    super.release()
  }

  /**
   * Undoes what startAdTracking wired up: the tracker links, the static AdMetadataLoader listener
   * and the prepared and active flags, so a later session starts from a clean tracker state.
   */
  override fun scheduleStop() {
    super.scheduleStop()
    val tracker = adTracker
    if (tracker != null) {
      tracker.metadataTracker?.b()
      tracker.pmmClient?.adTracker = null
      com.dalvivel.clientsideadtracking.tracking.util.AdMetadataLoader.tracker = null
      tracker.metadataTracker = null
      tracker.prepared = false
      tracker.active = false
      AppLogger.getInstance().debug(tracker.tag, "Cleanup completed. Metadata tracking stopped.")
    }
    session.removeCallback(playerListener)
  }

  /**
   * Live position is wall-clock seconds since the epoch rather than a stream offset; onStarted2
   * passes it to the retry handler.
   */
  override fun getPlaybackPosition(): Long {
    return System.currentTimeMillis() / 1000
  }

  override fun getSkuId(): String? {
    return channel?.id
  }

  override fun initPlayer(
    manifestUrl: String?, protectionUrl: Float, liveMediaSession: PlaybackParams?
  ) {
    // The last parameter must actually be a LiveMediaSession; any other type fails this cast.
    val liveMediaSession: LiveMediaSession = liveMediaSession as LiveMediaSession
    this.manifestUrl = manifestUrl
    val channel = channel
    // Tracker id combines channel id and session type, for example channel "42" in MAIN gives
    // "42_MAIN".
    val channelId = channel.id + "_" + session.mediaSessionType.toString()
    // Harmonic ad tracking is only used for the artifact types listed in the server config
    if (liveMediaSession.channel.daiInfo != null && !liveMediaSession.garveTixAllowed) {
      val artifactType = liveMediaSession.artifactType
      // The artifact type is compared case-insensitively with each entry of the config array; the
      // first match prepares the tracker and returns, so the plain start at the end runs only when
      // nothing matched.
      if (StringUtils.isNotEmpty(artifactType)) {
        val supportedTypes = AppManager.dependencyProvider.getClientConfig()
          .getJsonArray("harmonic_sdk_supported_artifact_types")
        val length = supportedTypes.length()
        for (i in 0 until length) {
          if (supportedTypes.optString(i, "").equals(artifactType, true)) {
            // Service name is derived from the manifest URL before the tracker is built, because
            // the tracker constructor takes it.
            hmmServiceName = getHmmServiceName(this.manifestUrl, channel.daiServiceKey)
            adTracker = HarmonicAdTracker(channelId, session.mediaSessionType, hmmServiceName)
            // Preparation is asynchronous: on success startAdTracking starts playback with the URL
            // the tracker returns; on error the base player starts with the original manifest URL,
            // so playback still begins without ad tracking.
            adTracker!!.prepare(manifestUrl!!)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe({ updatedAdUrl: String? -> startAdTracking(channelId, protectionUrl, liveMediaSession, updatedAdUrl) },
                { ignored -> super.initPlayer(this.manifestUrl, protectionUrl, liveMediaSession) })
            return
          }
        }
      }
    }
    AppLogger.getInstance().debug("k", "Harmonic ad tracker not used for Channel_id: $channelId")
    super.initPlayer(manifestUrl, protectionUrl, liveMediaSession)
  }

  fun startAdTracking(
    channelId: String,
    protectionUrl: Float,
    liveMediaSession: PlaybackParams?,
    updatedAdUrl: String?
  ) {
    // An empty URL from the tracker is treated as an entitlement-type error instead of starting
    // playback.
    if (StringUtils.isNotEmpty(updatedAdUrl)) {
      AppLogger.getInstance().info("k", "Harmonic ad tracker prepared for $channelId")
      val tracker = adTracker!!
      val dispatcher = player
      val context = AppManager.getAppContext()
      // The prepared-and-not-active check keeps a tracker from being wired twice; scheduleStop
      // clears both flags again.
      if (tracker.prepared && !tracker.active) {
        tracker.active = true
        AppLogger.getInstance().debug(
          tracker.tag,
          "Starting metadata tracking with metadata URL: ${tracker.metadataUrl} and session ID: ${tracker.sessionId}"
        )
        val metadataTracker = AdMetadataTracker(dispatcher, tracker.okHttpService)
        tracker.metadataTracker = metadataTracker
        // AdMetadataLoader.tracker is a static slot, so only one session's listener can be
        // installed at a time; scheduleStop sets it back to null.
        com.dalvivel.clientsideadtracking.tracking.util.AdMetadataLoader.tracker = tracker.trackingListener
        val client = com.dalvivel.clientsideadtracking.tracking.client.PMMClient(
          metadataTracker, tracker.okHttpService, context!!
        )
        tracker.pmmClient = client
        client.adTracker = tracker.clientListener
        tracker.metadataTracker?.a(tracker.metadataUrl, tracker.sessionId)
      }
      adSessionId = adTracker!!.sessionId
      super.initPlayer(updatedAdUrl, protectionUrl, liveMediaSession!!)
    } else {
      AppLogger.getInstance().error("k", "Failed to prepare Harmonic ad tracker for $channelId")
      // Passing true for isEntitlementError selects the 313/333/353/373 sequence group in
      // reportError when the DAI branch applies.
      reportError(2147549184L, "Empty manifest URL received from " +
        "Harmonic SDK Init Session", updatedAdUrl, true)
    }
  }

  /**
   * Called when cachedSetup delivers a program during endSession; the program-ended event is
   * logged only when handlePlaying set startLogPending, and the flag is cleared so a second call
   * logs nothing.
   */
  fun handleStarted(programEntry: EpgProgramEntry, isMainPlayer: Boolean) {
    if (startLogPending) {
      logProgramEnded(programEntry.programData)
      startLogPending = false
    }
    super.endSession(isMainPlayer)
  }

  override fun logPlaybackEnd() {
    // All logging methods here lock the shared AppLogger instance so stats updates and the event
    // built from them do not interleave with another logging call.
    synchronized(AppLogger.getInstance()) {
      saveProgramData()
      AppLogger.getInstance().logEvent(
        PlaybackEndedEvent(
          sessionStats, adSessionId, pcdQueryId
        )
      )
    }
  }

  /**
   * Fallback for endSession when the EPG lookup fails: it always logs a program-ended event, with
   * no program data.
   */
  fun endLogAndPause(isMainPlayer: Boolean) {
    logProgramEnded(null)
    super.endSession(isMainPlayer)
  }

  @SuppressLint("CheckResult")
  override fun onResumed() {
    // The performance event is only sent for the MAIN session type and only when a channel content
    // is present, using the initiated and started timestamps already held by the logger.
    if (MediaSessionType.MAIN == sessionType) {
      val currentSession = session.currentSession
      if (currentSession != null && currentSession.channelContent != null) {
        val logger = AppLogger.getInstance()
        val performanceInfo = AppLogger.getInstance().performanceInfo
        val taskInfo = DevTaskInfo(
          PerformanceTask(
            performanceInfo.playbackInitiatedTimestamp,
            performanceInfo.playbackStartedTimestamp,
            "playback_performance"
          )
        )
        logger.logEvent(
          DevPlaybackPerformanceEvent(
            taskInfo,
            performanceInfo
          )
        )
      }
    }

    // Program start is logged on every resume, with null program data if the EPG lookup failed.
    cachedSetup.subscribe(
      { programEntry -> logProgramStarted(programEntry.programData) },
      { throwable -> logProgramStarted(null) })
  }

  override fun endSession(isMainPlayer: Boolean) {
    // Ending waits for the cached program, then goes through handleStarted on success or
    // endLogAndPause on error; both call the base endSession.
    cachedSetup.subscribe({ programEntry -> handleStarted(programEntry, isMainPlayer) })
    { throwable -> endLogAndPause(isMainPlayer) }
  }

  override fun postEndOfMedia() {
    super.postEndOfMedia()
    // Post program ended event
    val completable = io.reactivex.rxjava3.core.Completable.fromSingle(
      cachedSetup.doOnSuccess { programEntry ->
        logProgramEnded(programEntry.programData)
      })
    // Unlike release, an EPG failure here still logs a program-ended event, with no program data.
    completable.hide().subscribe({}, { logProgramEnded(null) })
  }

  override fun onMediaError(stackTrace: String?, url: String?, errorCode: Long) {
    reportError(errorCode, stackTrace, url, false)
  }

  override fun handlePlaying() {
    AppLogger.getInstance().performanceInfo.updatePlaybackStartedTimestamp()
    val currentSession = session.currentSession
    if (currentSession != null) {
      val channelWrap = currentSession.channelContent
      if (channelWrap != null) {
        AppLogger.getInstance().performanceInfo.contentType = channelWrap.contentType.name
        AppLogger.getInstance().performanceInfo.contentName = channelWrap.title
        AppLogger.getInstance().performanceInfo.channelId = channelWrap.getChannelId()
        val params = playbackParams
        AppLogger.getInstance().performanceInfo.updateMediaInfo(params.getMediaFormat(), params.getMediaProfile())
      }
    }
    // Pause accounting: onPaused2 at elapsed time 1000 and playing again at 1600 adds 600 to
    // pausedDuration; resetting to -1 stops the same pause being counted twice.
    if (foregroundTimestamp > 0L) {
      // Add the time spent paused
      pausedDuration += TimeUtils.elapsedTime() - foregroundTimestamp
      foregroundTimestamp = -1L
    }
    super.handlePlaying()
    // Set after the base handler so the next handleStarted knows a playing period happened.
    startLogPending = true
  }

  override fun onStarted2() {
    super.onStarted2()
    lastResumeTimeMillis = System.currentTimeMillis()
    if (!adPlaying) {
      // The retry handler is started only outside ad playback, with the wall-clock position from
      // getPlaybackPosition and -1.
      retryHandler.start(MediaConstants.MEDIA_TYPE.LIVE, getPlaybackPosition(), -1L)
    }
  }

  override fun resetMediaStats() {
    super.resetMediaStats()
    if (!adPlaying) {
      // Video start is logged with the cached program, or with null if the lookup failed; nothing
      // is logged while an ad plays.
      cachedSetup.subscribe({ programEntry -> logVideoStart(programEntry) }
      ) { throwable -> logVideoStart(null) }
    }
  }

  override fun onPaused2() {
    // Pauses while the app is not in the foreground are not timed, so they are not subtracted from
    // the program duration.
    if (AppManager.appLifecycle.state == AppLifecycle.State.FOREGROUND) {
      foregroundTimestamp = TimeUtils.elapsedTime()
    }
    super.onPaused2()
  }

  fun updateProgramDuration() {
    // Duration is elapsed time minus buffering and paused time; for example start 100, now 500,
    // buffering 50 and paused 30 gives 320.
    if (playStartedTimestamp > 0) {
      programDurationSecs = TimeUtils.elapsedTime() - playStartedTimestamp -
        (playbackTracker!!.totalBufferingDuration() + pausedDuration)
    }
    // A negative result, for example from a large buffering total, is logged and stored as -1.
    if (this.programDurationSecs < 0) {
      AppLogger.getInstance().debug("k", "Program duration is negative {}", programDurationSecs)
      this.programDurationSecs = -1
    }
  }

  fun logProgramStarted(programData: ProgramData?) {
    synchronized(AppLogger.getInstance()) {
      // Starts the timer that updateProgramDuration later measures from.
      playStartedTimestamp = TimeUtils.elapsedTime()
      AppLogger.getInstance().currentMediaStats.updatePlayStartedTimestamp()
      mediaStats.updatePlayStartedTimestamp()
      AppLogger.getInstance().programInfo.update(channel, programData)
      AppLogger.getInstance().currentMediaStats.updatePlaybackSessionID(playbackSessionId)
      mediaStats.updatePlaybackSessionID(playbackSessionId)
      sessionStats.updatePlaybackSessionID(playbackSessionId)
      if (StringUtils.isNotEmpty(assetId)) {
        AppLogger.getInstance().blackoutInfo.isStaticBlackOut = false
        AppLogger.getInstance().logEvent(BlackoutShownEvent())
      }
    }
  }

  fun logVideoStart(programEntry: EpgProgramEntry?) {
    synchronized(AppLogger.getInstance()) {
      AppLogger.getInstance()
        .info("k", "log video start with program {}", programEntry)
      AppLogger.getInstance()
        .programInfo
        .update(channel, if (programEntry != null) programEntry.programData else null)
      AppLogger.getInstance().currentMediaStats.update(playbackTracker)
      val harmonicDaiInfo = AppLogger.getInstance().hmmDaiInfo
      // The program is flagged eligible only when all three checks pass: DAI support, device
      // support for the channel's DAI info and package-name support.
      harmonicDaiInfo.setIsPdaiEligible(
        MediaErrorUtils.isHmmDaiSupported() &&
          BinderUtils.isDeviceSupported(channel.daiInfo) &&
          BinderUtils.isPackageNameSupported(channel)
      )
      val progDaiZone = AppManager.dependencyProvider.profileManager
        .progDAIZoneId
      // An empty zone id from the profile manager is reported as "NA".
      if (!StringUtils.isNotEmpty(progDaiZone)) {
        harmonicDaiInfo.progDaiZoneId = "NA"
      } else {
        harmonicDaiInfo.progDaiZoneId = progDaiZone!!
      }
      harmonicDaiInfo.setLastPdaiErrorTimestamp(SessionIdHolder.sessionTimestamp)
      AppLogger.getInstance()
        .logEvent(PlaybackStartedEvent(adSessionId, pcdQueryId, hmmServiceName))
    }
  }

  fun logProgramEnded(programData: ProgramData?) {
    val endedEvent: ProgramEndedEvent
    synchronized(AppLogger.getInstance()) {
      // Duration has to be computed before the stats below copy it into the consumed-duration
      // fields.
      updateProgramDuration()
      AppLogger.getInstance().currentMediaStats.update(playbackTracker)
      mediaStats.update(playbackTracker)
      AppLogger.getInstance().currentMediaStats.updatePlayEndedTimestamp()
      mediaStats.updatePlayEndedTimestamp()
      AppLogger.getInstance().currentMediaStats.updateMediaLastTimestamp()
      mediaStats.updateMediaLastTimestamp()
      AppLogger.getInstance().currentMediaStats.setFormatedMediaConsumedDurationFromMilli(programDurationSecs)
      mediaStats.setFormatedMediaConsumedDurationFromMilli(programDurationSecs)
      AppLogger.getInstance().programInfo.update(channel, programData)
      AppLogger.getInstance().rebufferInfo.update(
        playbackTracker!!.totalBufferingDuration(), playbackTracker!!.bufferingEvents.size
      )
      saveProgramData()
      // The event is built inside the lock but logged after it is released.
      endedEvent = ProgramEndedEvent(mediaStats, adSessionId!!, pcdQueryId)
    }
    AppLogger.getInstance().logEvent(endedEvent)
    // Buffering history and timers are cleared so the next program's duration and rebuffer count
    // start from zero.
    playbackTracker!!.bufferingEvents.clear()
    // Reset the fields after logging the data
    playStartedTimestamp = -1L
    foregroundTimestamp = -1L
    programDurationSecs = 0
    pausedDuration = 0
  }

  fun reportError(
    errorCode: Long, errorText: String?, url: String?, isEntitlementError: Boolean
  ) {
    // These two codes are only logged as warnings; the method returns before any HTTP cancel or
    // restart.
    if (errorCode == 2147549186L ||
      errorCode == 2147549185L
    ) {
      // Recoverable errors are only logged
      AppLogger.getInstance().warn(
        "k", "warning: recoverable exception happened: {}, {}",
        errorText, java.lang.Long.toHexString(errorCode)
      )
      return
    }
    val liveMediaSession = playbackParams as LiveMediaSession
    var isErrorHandled = false
    var isClosedCaption = false
    var handleErrorEvent = false

    // For this one code no error event is logged, but HTTP calls are still cancelled and, because
    // handleErrorEvent stays false, the resume runnable is posted.
    if (errorCode != 2147614727L) {
      val mediaErrorSource = RequestTag("MED")
      mediaErrorSource.nonce = errorCode

      // The nonce is the code in upper-case hex, for example 255 gives "0xFF".
      val nonce = "0x" + java.lang.Long.toHexString(errorCode).uppercase()
      val traceUrl = if (StringUtils.isNotEmpty(url)) "$errorText URL: $url" else errorText

      // DAI branch, used for the same channels that may use the ad tracker; it also stores the
      // server time in the shared SessionIdHolder for later start events.
      if (liveMediaSession.channel.daiInfo != null && !liveMediaSession.garveTixAllowed) {
        isErrorHandled = true
        handleErrorEvent = true
        LogHelper.checkString(2132018636)

        val sessionUuid = SessionIdHolder.sessionUuid
        SessionIdHolder.sessionTimestamp = TimeUtils.serverTime()

        // Error sequence by session type and failure URL
        if (isEntitlementError) {
          // Sequence depends on the session type's ordinal; only ordinals 0 to 3 are mapped and
          // any other throws.
          mediaErrorSource.sequence = when (sessionType.ordinal) {
            0 -> 313
            1 -> 333
            2 -> 353
            3 -> 373
            else -> throw NoWhenBranchMatchedException()
          }
        } else {
          // Non-entitlement codes also depend on the URL: ordinal 1 with no URL gives 330, a
          // manifest URL 331, any other URL 332.
          mediaErrorSource.sequence = when (sessionType.ordinal) {
            0 -> if (!StringUtils.isNotEmpty(url)) 310 else if (BinderUtils.isManifestUrl(url!!)) 311 else 312
            1 -> if (!StringUtils.isNotEmpty(url)) 330 else if (BinderUtils.isManifestUrl(url!!)) 331 else 332
            2 -> if (!StringUtils.isNotEmpty(url)) 350 else if (BinderUtils.isManifestUrl(url!!)) 351 else 352
            3 -> if (!StringUtils.isNotEmpty(url)) 370 else if (BinderUtils.isManifestUrl(url!!)) 371 else 372
            else -> throw NoWhenBranchMatchedException()
          }
        }
        val event = ErrorEvent(
          nonce,
          traceUrl,
          "Media Error",
          mediaErrorSource.buildKey(),
          AppLogger.getInstance().contentInfo,
          hmmServiceName
        )
        AppLogger.getInstance()
          .logEvent(event)
      } else if (liveMediaSession.channel.streamManagerUrl != null && !liveMediaSession.restartAllowed &&
        StringUtils.isNotEmpty(liveMediaSession.contentId)
      ) {
        handleErrorEvent = true
        isClosedCaption = true
        LogHelper.MessageLoader.loadMessage()
        mediaErrorSource.sequence = when (sessionType.ordinal) {
          0 -> if (!StringUtils.isNotEmpty(url)) 300 else if (BinderUtils.isManifestUrl(url!!)) 301 else 302
          1 -> if (!StringUtils.isNotEmpty(url)) 320 else if (BinderUtils.isManifestUrl(url!!)) 321 else 322
          2 -> if (!StringUtils.isNotEmpty(url)) 340 else if (BinderUtils.isManifestUrl(url!!)) 341 else 342
          3 -> if (!StringUtils.isNotEmpty(url)) 360 else if (BinderUtils.isManifestUrl(url!!)) 361 else 362
          else -> throw NoWhenBranchMatchedException()
        }

        val errorEvent = ErrorEvent(
          nonce, traceUrl, "Media Error", mediaErrorSource.buildKey(),
          AppLogger.getInstance().contentInfo,
          "NA"
        )
        AppLogger.getInstance().logEvent(errorEvent)
      }
    }

    cancelHttpCalls()
    AppLogger.getInstance().performanceInfo.encounteredError = true
    // When an event was logged, the stream sessions are released first (if a manager exists) and
    // then, on the main thread, completion runs PlaybackRestartAction and a failure runs
    // PlaybackErrorConsumer.
    if (handleErrorEvent) {
      val manager = streamSessionManager
      val safeCompletable =
        if (manager != null) {
          io.reactivex.rxjava3.core.Completable.fromAction {
            manager
              .releaseSessions()
          }
        } else {
          io.reactivex.rxjava3.core.Completable.complete()
        }
      safeCompletable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          PlaybackRestartAction(this, errorText, errorCode, isClosedCaption, isErrorHandled),
          PlaybackErrorConsumer(this, errorText, errorCode)
        )
    } else {
      // Errors with no logged event skip the session release and go straight to
      // PlaybackResumeRunnable on the main handler.
      mainHandler.post(PlaybackResumeRunnable(
        this,
        errorText,
        errorCode
      ))
    }
  }

  fun isMinLiveDurationReached(): Boolean {
    val isReached: Boolean
    // False until the player is ready and has started at least once.
    isReached = if (!ready || lastResumeTimeMillis == 0L) {
      false
    } else {
      // The config value is in seconds; 30 becomes 30000 ms, so the result turns true 30 seconds
      // after the last start.
      val safeOffset =
        AppManager.dependencyProvider.getClientConfig()
          .getLong("min_live_recents_duration_secs") * 1000
      (System.currentTimeMillis() - lastResumeTimeMillis) >= safeOffset
    }
    return isReached
  }

  private fun getHmmServiceName(sourceUrl: String?, preferredService: String?): String {
    var serviceName = "NA"
    // "NA" is returned when either input is empty, when no match is found or when the captured
    // text is empty.
    if (StringUtils.isEmpty(sourceUrl) || StringUtils.isEmpty(preferredService)) return serviceName
    var servicePattern: String
    val pdaiParams = AppManager.dependencyProvider.getClientConfig()
      .getJsonObject(
        "hmm_dai_service_name_pattern"
      )

    // The pattern is looked up by the service key in the config object, falling back to the
    // "default" entry.
    servicePattern = if (pdaiParams.has(preferredService)) {
      pdaiParams.optString(preferredService)
    } else {
      pdaiParams.optString("default")
    }
    val regex = Regex(servicePattern)

    // The first capture group of the first match is the service name; for example pattern
    // "/svc/([^/]+)/" on ".../svc/abc/x" gives "abc".
    val result = regex!!.find(sourceUrl!!)
    if (result != null) {
      serviceName = result.groupValues[1]
    }
    if (StringUtils.isEmpty(serviceName)) {
      serviceName = "NA"
    }
    return serviceName
  }

  /**
   * Session callback registered in init; every callback except onStopped is left empty.
   */
  inner class PlaybackListener : PlaybackSession.SessionCallback {
    override fun onPrepared() {
    }

    override fun onPlaybackStarted() {
    }

    override fun onCatchupCompleted() {
    }

    override fun onPositionChanged(playbackPositionMs: Long) {
    }

    override fun onTracksChanged(availableThumbnails: List<MobiAudioTrack>, availableTracks: MobiAudioTrack) {
    }

    override fun onProgress(duration: Long, position: Long) {
    }

    override fun onSeekCompleted(mediaStats: MediaStats2, sessionStats: PlaybackStats) {
    }

    /**
     * A stop marks a program boundary: the previous program is ended, the current session's
     * program becomes the new current one and its start is logged.
     */
    override fun onStopped() {
      val programData = session.currentSession!!.programData
      logProgramEnded(currentProgram)
      pcdQueryId = null
      epgProgram = channel
      this@HarmonicSession.programData = programData
      logProgramStarted(programData)
      currentProgram = programData
      // With an active ad tracker the player is rebuilt through the factory, after the live
      // session parameters get the new program.
      if (adTracker != null && adTracker!!.active) {
        val params = playbackParams
        if (params is LiveMediaSession) {
          params.program = programData
        }
        val restSettings = AppManager.appComponent.restSettingsProvider.get()

        playerFactory.createPlayer(
          sessionType, playerType, params, sessionId, restSettings, context,
          SourceListener(this@HarmonicSession, 1.0f, params), videoSize
        )
      }
    }

    override fun onError(sessionStats: PlaybackStats) {
    }

    override fun onBuffering(positionMs: Int, percentage: Long) {
    }

    override fun onCompleted() {
    }

    override fun onRelease() {
    }

    override fun onProgramUpdated(
      channel: Channel, sessionType: MediaSessionType, isNewProgram: Boolean
    ) {
    }

    override fun onMetadata(rawMetadata: ByteArray) {
    }
  }

  companion object {
    const val ZERO = 0
  }
}
