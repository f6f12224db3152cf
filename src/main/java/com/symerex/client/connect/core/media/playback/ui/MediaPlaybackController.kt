/*
 * Keeps a playback controls view (OfferStatus) in step with a MediaControllerCompat session, using
 * the session's state and actions, the shared PlaybackInfo from the session holder singleton, and
 * EPG channel and recording data. After connect registers the callback and enables
 * callbacksEnabled, each state change refreshes the buttons, the seek bar progress and the seek
 * range. release unregisters the callback and cancels the pending seek-end timer. For recordings,
 * seek bar values are shifted by the view's seekBarStartRange, so seekToSeekBarPosition subtracts
 * it and updateSeekBarProgress adds it back. The seek range is computed in one of three modes:
 * live or interactive seek bar, recording, or VOD.
 */
package com.symerex.client.connect.core.media.playback.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppConfigHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.MetadataHelper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.VideoOnDemandData
import toast.ToastUtil
import mediautil.ContentTypeChecks
import app.media.PlaybackSession as MediaSessionHolder
import mediautil.MediaSessionUtils
import mediautil.StringUtils
import mediasession.MediaControlUtils
import playback.PlaybackInfo
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Does nothing with the session until connect is called, and release must be called to stop
 * listening.
 */
class MediaPlaybackController(
    context: Context,
    private val playbackControlsView: OfferStatus,

    val mediaController: MediaControllerCompat) {
    /**
     * Set from outside while the user is seeking. While it is true, state callbacks leave seek bar
     * progress alone so the thumb does not jump. scheduleEndSeeking clears it.
     */
    var seeking = false

    /**
     * lastState keeps the previous state, so a full controls refresh runs only when the state code
     * changes.
     */
    private val playbackCallback = object: MediaControllerCompat.Callback() {
        var lastState: PlaybackStateCompat? = null
        // Runs even when callbacksEnabled is false, so the UI is rebuilt after the session is
        // gone.
        override fun onSessionDestroyed() {
            refreshPlaybackUi()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Events that arrive before connect sets the flag are dropped.
            if (!callbacksEnabled) return

            // The live edge button is rechecked on every event while at the live edge, because
            // being at the edge depends on position and not only on the state code.
            if (currentState?.currentContent?.isLiveEdge == true) {
                updateLivePlaybackButton()
            }
            AppLogger.getInstance().debug(TAG, "onPlaybackStateChanged - LastState: ${lastState?.state ?: -1}, currentState:${state?.state}")
            // On the first event, or when the state code changes (for example PAUSED to PLAYING),
            // the new state is stored, buttons and progress are refreshed and the view is
            // notified. Repeated events with the same code, such as PLAYING then PLAYING, only
            // move the progress, and only while playing.
            if (lastState == null || lastState!!.state != state?.state) {
                lastState = state
                updateControls()
                if (state?.state != PlaybackStateCompat.STATE_STOPPED && !seeking) {
                    updateSeekBarProgress(currentState)
                }
                playbackControlsView.notifyControlsChanged()
            } else {
                if (state?.state == PlaybackStateCompat.STATE_PLAYING && !seeking) {
                    updateSeekBarProgress(currentState)
                }
            }
            // Runs on every accepted event, whatever the state, because the live position that
            // bounds the range keeps moving.
            updateSeekRange(currentState)
        }
    }

    private var seekEndSubscription: Subscription? = null
    var callbacksEnabled = false

    /**
     * Clears the local flag at once, but tells the session that seeking ended only 5 seconds
     * later, on the main thread. Unsubscribing the previous timer means a burst of seeks produces
     * one notification, 5 seconds after the last seek. Timer errors are ignored.
     */
    private fun scheduleEndSeeking() {
        seeking = false
        seekEndSubscription?.unsubscribe()
        seekEndSubscription = Observable.timer(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                {
                    MediaControlUtils.setSeeking(mediaController, false)
                },
                { })
    }

    companion object {
        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Read from the session holder singleton on every access and never cached, so it may be
         * null between sessions.
         */
        val currentState get() = MediaSessionHolder.getInstance().getPlaybackInfo()
        /**
         * Falls back to 0 when there is no playback info or no primary content.
         */
        val duration get() = currentState?.primaryContent?.duration ?: 0L
        val isLive get() = currentState?.type == MEDIA_TYPE.LIVE
        private const val TAG = "MediaPlaybackController"
        /**
         * Equals 6000 ms. adjustSeekPosition subtracts it in thumbnail mode.
         */
        private val SEEK_THUMBNAIL_OFFSET_ADJUSTMENT = TimeUnit.SECONDS.toMillis(6)

        /**
         * Returns the largest of three values: the bundle's INITIAL_POSITION_SECS (0 when the key
         * is absent), the program start time and the given position. Example: 100, 90 and 120 give
         * 120. The caller passes values in seconds.
         */
        fun computeStartPosition(bundle: Bundle, programData: ProgramData, position: Long): Long {
            val params = longArrayOf(bundle.getLong("INITIAL_POSITION_SECS"), programData.start_time, position)
            for (i in 1..params.size-1) {
                if (params[0] < params[i]){
                    params[0] = params[i]
                }
            }
            return params[0]
        }
    }

    /**
     * Applies only when the use_thumbnail_list config flag is set and the view has a thumbnail
     * list. Non-VOD seeks then move 6000 back and are clamped at 0. Example: 20000 becomes 14000,
     * and 4000 becomes 0.
     */
    private fun adjustSeekPosition(position: Long): Long {
        var seekTo = position
        if (AppConfigHelper.getInstance().getBoolean("use_thumbnail_list") && playbackControlsView.hasThumbnailList()) {
            if (currentState?.type != MEDIA_TYPE.VOD) {
                seekTo = max(0L, seekTo - SEEK_THUMBNAIL_OFFSET_ADJUSTMENT)
            }
        }
        return seekTo
    }

    var retryCount = 0

    /**
     * The metadata duration is in milliseconds, so it is converted to whole seconds. For example,
     * 125500 becomes 125. It is 0 when there is no metadata.
     */
    private val mediaDurationSecs: Long
        get() = (mediaController.metadata?.bundle?.getLong(
                MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0) / 1000

    /**
     * STATE_NONE when the session has not published a state yet.
     */
    private val playbackState get() = mediaController.playbackState?.state ?: PlaybackStateCompat.STATE_NONE

    /**
     * Requires isSeekable plus a check for the content type. Without playback info the result is
     * false. Live content depends on isLiveContentPlayable, and any type not matched below is
     * allowed.
     */
    fun canFastForward(): Boolean {
        val playbackInfo = currentState
        val canFastForward =  if (playbackInfo != null) {

            // Assume that once we have a piece of content, it is eligible for fast-forward, unless otherwise
            // determined using "playback_restrictions"
            val ffEligible = when {

                // LIVE
                playbackInfo.type == MEDIA_TYPE.LIVE -> playbackInfo.isLiveContentPlayable

                // VOD
                playbackInfo.type == MEDIA_TYPE.VOD -> {

                    // Reads restrictions from the primary content when playing from the start, and
                    // from the current content otherwise.
                    val content = if (playbackInfo.isPlayingFromStart) playbackInfo.primaryContent else playbackInfo.content
                    val vod = content?.vod
                    val restrictions = vod?.playback_restrictions
                    // Only the string "true", in any case, turns DAI on. parseBoolean returns
                    // false for null, "null" and any other value.
                    val isDaiEnabled = if (vod != null) MetadataHelper.getAttribute("em_is_dai_enabled_bsi", vod.extended_metadata_attribute) else null
                    var daiEnabled = false
                    if (isDaiEnabled != null) {
                        daiEnabled = java.lang.Boolean.parseBoolean(isDaiEnabled) //handles the case of "null" value
                    }

                    // VOD without vod data may be fast-forwarded. Otherwise DAI must be off, and a
                    // restrictions list must exist without NO_FF. A null restrictions list blocks
                    // fast-forward.
                    vod == null || (!daiEnabled && (restrictions != null && !restrictions.contains("NO_FF")))
                }

                // Recording
                playbackInfo.type == MEDIA_TYPE.RECORDING && playbackInfo.isPlayingFromStart -> {
                    // Recordings played from the start use the channel's restrictions. An unknown
                    // channel, or missing schedule data, allows fast-forward. A recording not
                    // played from the start falls through to the default branch and is allowed.
                    val content = playbackInfo.content
                    if (content?.scheduleData != null) {

                        val scheduleData = content.scheduleData
                        val channel = AppManager.instance.getEpgManager().getChannel(scheduleData.channel_id)
                        val restrictions = channel?.channel?.playback_restrictions
                        channel?.channel == null || (restrictions != null && !restrictions.contains("NO_FF"))
                    } else {
                        true
                    }
                }

                else -> true
            }
            ffEligible
        } else {
            false
        }

        return isSeekable && canFastForward
    }

    /**
     * Tests the ACTION_PLAY_PAUSE bit in the session's advertised actions. updateControls uses it
     * to decide whether the play button is shown.
     */
    fun isSkipSupported(): Boolean {
        return mediaController.playbackState.actions and
                PlaybackStateCompat.ACTION_PLAY_PAUSE == PlaybackStateCompat.ACTION_PLAY_PAUSE
    }

    /**
     * Needs current playback info and the ACTION_SEEK_TO bit. It is false when there is no
     * playback info, even if the session can seek.
     */
    val isSeekable: Boolean
        get() = if (currentState != null) mediaController.playbackState.actions and
                PlaybackStateCompat.ACTION_SEEK_TO == PlaybackStateCompat.ACTION_SEEK_TO else false
    val isPlaying: Boolean
        get() = playbackState == PlaybackStateCompat.STATE_PLAYING

    val isPaused: Boolean
        get() = playbackState == PlaybackStateCompat.STATE_PAUSED

    /**
     * Clears lastState so that after a later connect the first event triggers a full refresh. It
     * also cancels any pending seek-end timer.
     */
    fun release() {
        mediaController.unregisterCallback(playbackCallback)
        playbackCallback.lastState = null
        seekEndSubscription?.unsubscribe()
    }

    /**
     * A pause is sent only while playing. Other states are left untouched.
     */
    fun pausePlayback() {
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            mediaController.transportControls.pause()
        }
    }

    /**
     * Recording seek bars include seekBarStartRange, so it is removed to get the session position.
     * Example: progress 90000 with a start range of 30000 gives 60000, which becomes 54000 in
     * thumbnail mode. The view gets the same adjusted value, and the seek-end timer restarts.
     */
    fun seekToSeekBarPosition() {
        val content = currentState?.content
        val startTime = if (content != null && RecordingUtils.isRecordingContent(content)) playbackControlsView.seekBarStartRange else 0
        val adjustedSeekPosition = adjustSeekPosition(playbackControlsView.seekBarProgress - startTime)
        mediaController.transportControls.seekTo(adjustSeekPosition(playbackControlsView.seekBarProgress - startTime))
        playbackControlsView.setSeekPosition(adjustedSeekPosition)
        scheduleEndSeeking()
    }

    /**
     * Skipped while stopped or buffering. For recordings, seekBarStartRange is added so progress
     * lines up with the range set in updateSeekRange.
     */
    private fun updateSeekBarProgress(info: PlaybackInfo?) {
        val state = mediaController.playbackState.state
        if (state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_BUFFERING) {
            var progress = mediaController.playbackState.position.toInt()
            val content = info?.content
            if (content != null && RecordingUtils.isRecordingContent(content)) {
                progress += playbackControlsView.seekBarStartRange
            }
            playbackControlsView.setSeekBarProgress(progress)
        }
    }

    /**
     * The play button is shown only when play/pause is advertised. Its state is set to true when
     * paused and false when playing, and is left unchanged in other states.
     */
    fun updateControls() {
        if (isSkipSupported()) {
            playbackControlsView.setPlayBtnVisibility(true)
            if (isPaused) {
                playbackControlsView.setPlayBtnState(true)
            } else if (isPlaying) {
                playbackControlsView.setPlayBtnState(false)
            }
        } else {
            playbackControlsView.setPlayBtnVisibility(false)
        }
        val hasReplayOptions = isLive && currentState?.startOver?.replayOptions?.isNotEmpty() == true
        // Restart is always shown for non-live content. For live content it is shown only when
        // start-over replay options exist.
        val shouldSetRestartVisibility = !isLive || hasReplayOptions

        playbackControlsView.setRestartBtnVisibility(shouldSetRestartVisibility)
        currentState?.let {
            playbackControlsView.setupRecordBtn(it.primaryContent)
        }
        updateLivePlaybackButton()
        currentState?.let {
            playbackControlsView.setNextEpisodeBtnVisibility(it.nextEpisode != null)
        }
        // The seek thumb is shown exactly when isSeekable is true.
        playbackControlsView.setSeekThumbVisibility(isSeekable)
    }

    /**
     * Shows the button when the channel is locked or can seek to the live edge, playback is behind
     * the live edge, and it is not already at the live edge. !(!locked && !canSeekToLiveEdge) is
     * equivalent to locked || canSeekToLiveEdge.
     */
    fun updateLivePlaybackButton() {
        val locked = !ChannelUtils.hasPinAccess()
        val playbackInfo = currentState

        // Show the live edge button only while playback is behind the live edge
        var canSeekToLiveEdge = false
        var liveDaiFilter = false
        var behindLiveEdge = false
        var isLiveEdge = false
        if (playbackInfo != null) {
            // Only live content, or an interactive seek bar while playing from the start, can
            // count as behind. Otherwise behindLiveEdge stays false and the button is hidden.
            val playbackTypeFilter = (playbackInfo.type == MEDIA_TYPE.LIVE || (playbackControlsView.isSeekBarInteractive && playbackInfo.isPlayingFromStart))
            if (playbackTypeFilter) {
                liveDaiFilter = if (playbackInfo.type == MEDIA_TYPE.LIVE) {
                    val channelUrl = playbackInfo.content?.epgChannel?.url

                    // Live content without a channel URL is never treated as behind the live edge.
                    if (StringUtils.isEmpty(channelUrl)) {
                        false
                    } else {
                        // The session position is in milliseconds and is converted to seconds
                        // here.
                        val timeToSubtract = mediaController.playbackState.position/ 1000;



                        val primaryContent = playbackInfo.primaryContent
                        if (primaryContent == null) {
                            // With no primary content, live playback is treated as behind the live
                            // edge.
                            true
                        } else {
                            // Absolute playback time is the program start plus the elapsed
                            // seconds. It counts as behind when it trails the session's live
                            // position by more than 5 seconds. Example: start 1000 and position
                            // 120000 ms give 1120. Against a live edge of 1130, 1125 < 1130, so
                            // playback is behind.
                            val position = primaryContent.programData.start_time + timeToSubtract

                            val session = MediaSessionFactory.findSessionByToken(mediaController.sessionToken)
                            val liveEdgeTime = MediaSessionUtils.getPosition(session)

                            (position + 5 < liveEdgeTime)
                        }
                    }
                } else {
                    // Non-live content played from the start on an interactive seek bar always
                    // counts as behind.
                    true
                }
            }

            behindLiveEdge = liveDaiFilter
            canSeekToLiveEdge = ContentTypeChecks.canSeekToLiveEdge(playbackInfo.content)
            isLiveEdge = playbackInfo.currentContent?.isLiveEdge == true
        }
        val shouldBeVisible = !(!locked && !canSeekToLiveEdge) && behindLiveEdge && !isLiveEdge
        playbackControlsView.setLivePlaybackBtnVisibility(shouldBeVisible)
    }

    /**
     * The playback status is always pushed to the view. The range, progress and seek bar redraw
     * are updated only when playback info exists, and the buttons are refreshed last.
     */
    fun refreshPlaybackUi() {

        val playbackInfo = currentState

        val status = ChannelUtils.getPlaybackStatus(playbackInfo, mediaController)

        playbackControlsView.setPlaybackStatus(status)
        if (playbackInfo != null) {
            updateSeekRange(playbackInfo)
            updateSeekBarProgress(playbackInfo)
            playbackControlsView.refreshSeekBar()
        }
        updateControls()


    }

    /**
     * A stop is sent only when the session is not already stopped.
     */
    fun stopIfActive() {
        if (playbackState != PlaybackStateCompat.STATE_STOPPED) {
            mediaController.transportControls.stop()
        }
    }

    /**
     * Chooses among three modes: live or interactive seek bar, recording, and VOD. Each mode sets
     * the range in milliseconds relative to a starting point.
     */
    fun updateSeekRange(playbackInfo: PlaybackInfo?) {
        if (isLive || playbackControlsView.isSeekBarInteractive) {
            val decamelApp = AppManager.instance
            val currentProgram = playbackInfo?.primaryContent

            if (currentProgram != null) {

                // If the channel is unknown, or there is no primary content, the range is left
                // unchanged.
                val channel = decamelApp.getEpgManager().getChannel(currentProgram.programData.channel_id)

                if (channel != null) {
                    val programData = currentProgram.programData
                    val recordingData = playbackInfo?.recording()
                    var startTimeMs: Long
                    var endTimeMs: Long

                    val session = run {
                        MediaSessionFactory.findSessionByToken(this.mediaController.sessionToken)
                    }
                    val resolver = session?.startTimeResolver
                    // Defaults: the start comes from the session's resolver (-1 without one), and
                    // the end is the session's live position in seconds.
                    startTimeMs = resolver?.resolve(channel) ?: -1
                    endTimeMs = MediaSessionUtils.getPosition(session)
                    val bundle = this.mediaController.playbackState?.extras
                    // Without playback state extras, the range collapses to 0..0.
                    if (bundle != null) {
                        run {
                            // When not seekable, the start is pinned to the program start and the
                            // end stays at the live position without clamping.
                            if (!isSeekable) {
                                startTimeMs = programData.start_time
                                return@run
                            }
                            if (programData.is_catchup_enabled || programData.is_startover_enabled) {
                                // An in-progress recording spans from the program start to the
                                // earlier of the program end and the live position.
                                if (recordingData != null && RecordingUtils.isInProgressRecording(recordingData)) {
                                    startTimeMs = programData.start_time
                                    endTimeMs = min(programData.end_time, endTimeMs)
                                    return@run
                                }
                                // Start-over, catch-up and timeshift all take the latest of the
                                // bundle's initial position, the program start and the resolved
                                // start. The end is clamped to the program end.
                                startTimeMs = computeStartPosition(bundle, programData, startTimeMs)
                                endTimeMs = min(programData.end_time, endTimeMs)
                            } else if (programData.is_timeshift_enabled) {
                                startTimeMs = computeStartPosition(bundle, programData, startTimeMs)
                                endTimeMs = min(programData.end_time, endTimeMs)
                            } else {
                                // Other programs cannot start before the program start. With a
                                // resolver result of -1, this gives the program start.
                                startTimeMs = max(programData.start_time, startTimeMs)
                                endTimeMs = min(programData.end_time, endTimeMs)
                            }
                        }
                        // Converts both ends to milliseconds relative to the program start.
                        // Example: program start 1000, start 1000 and end 1600 give a range of
                        // 0..600000.
                        val startOffsetMs = TimeUnit.SECONDS.toMillis(programData.start_time)
                        playbackControlsView.setSeekRange(TimeUnit.SECONDS.toMillis(startTimeMs) - startOffsetMs,
                            TimeUnit.SECONDS.toMillis(endTimeMs) - startOffsetMs)
                    } else {
                        playbackControlsView.setSeekRange(0, 0)
                    }
                }
            }
        } else if (currentState?.type == MEDIA_TYPE.RECORDING) {
            val recording = playbackInfo?.recording()
            val programData = playbackInfo?.programData()
            if (recording != null) {
                val recTimes = RecordingUtils.getRecordingTimes(recording)
                // An "ongoing" status, in any case, means the live edge still moves.
                val isInProgress = "ongoing".equals(recording.recording_status, ignoreCase = true)
                val epgStartTimeSecs = recTimes.let { it.startTime }
                if (isInProgress && programData != null) {
                    val session = MediaSessionFactory.findSessionByToken(mediaController.sessionToken)
                    // The live offset is the live position minus the recording start.
                    // recording_delay_sec is subtracted when the program has neither start-over
                    // nor catch-up.
                    val liveEdgeOffsetSecs =
                        (MediaSessionUtils.getPosition(session) - epgStartTimeSecs) -
                                if (!(programData.is_startover_enabled || programData.is_catchup_enabled))
                                AppConfigHelper.getInstance().getInt("recording_delay_sec") else 0
                    // Example: program start 1000, recording start 1060, live position 1500 and a
                    // delay of 30 give an epg offset of 60 and a live offset of 410. The range is
                    // 60000..470000.
                    val epgOffsetSecs = epgStartTimeSecs - programData.start_time
                    playbackControlsView.setSeekRange(
                        TimeUnit.SECONDS.toMillis(epgOffsetSecs),
                        TimeUnit.SECONDS.toMillis(epgOffsetSecs + liveEdgeOffsetSecs)
                    )
                } else {
                    val durationSecs = mediaDurationSecs
                    // Falls back to the recording's end minus its start when metadata has no
                    // duration. The end is one second before that duration. For example, 1800
                    // gives 0..1799000.
                    val safeDurationSecs = if (durationSecs > 0) durationSecs else recTimes.endTime - epgStartTimeSecs
                    playbackControlsView.setSeekRange(0, TimeUnit.SECONDS.toMillis (safeDurationSecs - 1))
                }
            }
        } else {
            val vodData: VideoOnDemandData? = if (playbackInfo != null) playbackInfo.content?.vod else null
            if (vodData != null) {
                val durationSecs = mediaDurationSecs
                // Uses the metadata duration, then the VOD item's duration, then 0, and turns it
                // into the range 0..duration in milliseconds.
                val safeDurationSecs = if (durationSecs > 0) durationSecs else vodData.duration ?: 0
                playbackControlsView.setSeekRange(0, TimeUnit.SECONDS.toMillis(safeDurationSecs))
            } else {
                // Without VOD data, only a warning is logged and the range stays as it was.
                AppLogger.getInstance().warn(TAG, "onDemandItem is null for updateSeekRangeForVodPlaybackMode")
            }
        }
    }

    /** Follows the session's playback state from now on, until [release]. */
    fun connect() {
        mediaController.registerCallback(playbackCallback)
        callbacksEnabled = true
    }

    /**
     * The JVM names differ from the getters of the isPlaying and isPaused properties, which would
     * otherwise clash with these functions.
     */
    @JvmName("isPlayingState")
    fun isPlaying(): Boolean = playbackState == PlaybackStateCompat.STATE_PLAYING

    @JvmName("isPausedState")
    fun isPaused(): Boolean = playbackState == PlaybackStateCompat.STATE_PAUSED

    /** True when the session advertises pausing. */
    fun canPause(): Boolean {
        // A missing playback state counts as no actions, so the result is false.
        val actions = mediaController.playbackState?.actions ?: 0L
        return actions and PlaybackStateCompat.ACTION_PAUSE == PlaybackStateCompat.ACTION_PAUSE
    }

    /** Rewinding is seeking backwards, so it needs a seekable session. */
    fun canRewind(): Boolean = isSeekable
}
