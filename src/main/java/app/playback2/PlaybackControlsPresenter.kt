/*
 * Connects a MediaControllerCompat and the shared PlaybackSession singleton to a PlaybackControls
 * view: it turns the current playback item and controller state into seek bar progress, seek
 * range, program info and button visibility. attach applies any pending seek, marks the presenter
 * attached, fills the view once through refreshState, and only then registers the controller
 * callback on the main looper and the player listener. After that, each state change drives
 * updateSeekBarProgress, updateButtons and updateSeekRange. A user seek goes through
 * seekToSeekBarPosition, which starts a five-second timer that turns auto resume back on; detach
 * unregisters both listeners and cancels that timer. Seek ranges are worked out in seconds from
 * program times and the box playback position, then sent to the view in milliseconds relative to
 * the program start.
 */
package app.playback2

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.annotation.VisibleForTesting
import app.di2.AppComponent
import app.media.MediaUrlBuilder
import app.media.PlaybackSession
import app.media.session3.MediaControls
import app.media.session3.MediaSessionFactory
import app.playback.PlaybackSessionModel
import app.resources.LogHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.blackout.BlackoutState
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.MiscUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import java.util.concurrent.TimeUnit
import kotlin.math.max
import com.symerex.client.connect.core.epg.channel

/**
 * Presenter for playback controls view
 * Processes playback updates and posts state to controls view
 */
open class PlaybackControlsPresenter(
    context: Context,
    playbackControlsView: PlaybackControls,
    mediaController: MediaControllerCompat
) {
    @VisibleForTesting
    val controlsView: PlaybackControls = playbackControlsView

    @VisibleForTesting
    val mediaController: MediaControllerCompat = mediaController

    /**
     * Becomes true only in attach; until then onPlaybackStateChanged ignores every update.
     */
    var isAttached = false
        private set
    /**
     * Zero means no pending seek; a non-zero value is passed to setSeekBarRange on the next attach
     * and then cleared.
     */
    var pendingSeek: Int = 0
    /**
     * The single outstanding auto resume timer; it is disposed before a new one is scheduled and
     * on detach, so no more than one can fire.
     */
    private var autoResumeSubscription: Disposable? = null
    /**
     * While true, state callbacks leave the seek bar progress untouched; scheduleAutoResume sets
     * it back to false.
     */
    var autoResumeSuppressed = false

    /**
     * Added to the playback session in attach and removed in detach.
     */
    @VisibleForTesting
    val playerListener: PlaybackEventListener = PlaybackEventListener(this)

    /**
     * Registered with mainHandler, so its callbacks run on the main thread together with the view
     * updates they trigger.
     */
    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {
        // Holds the previous state so that transitions can be told apart from repeated updates;
        // detach clears it, so the first callback after a re-attach counts as a change.
        var lastPlaybackState: PlaybackStateCompat? = null

        // Rebuilds the whole view once the session connects.
        override fun onSessionReady() {
            refreshState()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (!isAttached) {
                return
            }
            // Refresh the live playback button while a recording is available
            if (currentItem?.recordingContent?.isRecordingAvailable == true) {
                updateLivePlaybackButton()
            }
            // True when no earlier state is known or the state code differs. For example, PAUSED
            // followed by PLAYING gives true, while PLAYING followed by PLAYING (a position tick)
            // gives false.
            val playbackStateHasChanged = lastPlaybackState?.let { it.state != state?.state } ?: true
            val playbackState = state?.state
            val disableCurrentTimeUpdate = autoResumeSuppressed

            // A transition into any state other than STOPPED.
            val isStateProgress = playbackStateHasChanged && playbackState != PlaybackStateCompat.STATE_STOPPED
            // Progress moves while playing, on a non-stop transition, or while paused on a slate
            // image blackout, and never while suppressed. A second PAUSED update without a slate
            // image leaves the bar where it is.
            if (!disableCurrentTimeUpdate &&
                (playbackState == PlaybackStateCompat.STATE_PLAYING ||
                    isStateProgress ||
                    (playbackState == PlaybackStateCompat.STATE_PAUSED &&
                        PlaybackSession.instance.session?.blackoutController?.activeController?.activeState is BlackoutState.SlateImage))
            ) {
                updateSeekBarProgress(currentItem)
            }
            // The previous state is kept only for the log line below, before the field is
            // overwritten.
            val previousPlaybackState = lastPlaybackState
            lastPlaybackState = state

            // Buttons are rebuilt and the change is logged only on a transition, not on every
            // position update.
            if (playbackStateHasChanged) {
                updateButtons()
                AppLogger.getInstance().debug(
                    TAG, "onPlaybackStateChanged - LastState: " +
                        "${previousPlaybackState?.state ?: -1}, " +
                        "currentState:${state?.state}"
                )
            }
            // The range is recomputed on every callback, because the box playback position that
            // bounds it keeps advancing.
            updateSeekRange(currentItem)
        }
    }

    /**
     * Clears suppression, then cancels any earlier timer, so repeated seeks restart the
     * five-second countdown. The timer runs on the io scheduler and delivers on the main thread,
     * where auto resume is switched on; failures go to AutoResumeErrorLogger.
     */
    private fun scheduleAutoResume() {
        autoResumeSuppressed = false
        autoResumeSubscription?.dispose()
        autoResumeSubscription = Observable.timer(
            5,
            TimeUnit.SECONDS
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                MediaControls.setAutoResume(mediaController, true)
            }, AutoResumeErrorLogger)
    }

    /**
     * Applies the offset only when the thumbnail list flag is on, the view reports playing, and
     * the item is not VOD; the result is clamped at zero. For example, 20000 becomes 14000 and
     * 4000 becomes 0; otherwise the position is returned unchanged.
     */
    fun adjustSeekPosition(position: Long): Long {
        var playbackProgress = position;
        // With the thumbnail list enabled, seeks outside of VOD content are moved back by a fixed offset
        if (AppManager.dependencies.clientConfig.isEnabled("use_thumbnail_list") && controlsView.isPlaying()) {
            if (currentItem?.mediaType != MediaConstants.MEDIA_TYPE.VOD) {
                playbackProgress = max(0L, playbackProgress - THUMBNAIL_POSITION_OFFSET_MILLIS)
            }
        }
        return playbackProgress;
    }

    /**
     * The metadata duration is in milliseconds and is truncated to whole seconds; missing metadata
     * or a missing key gives 0, which callers treat as unknown and then fall back.
     */
    fun getMediaDurationSeconds(): Long {
        val metadata = mediaController.metadata
        return (metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L) / 1000
    }

    /**
     * Returns false without a current item; otherwise both isSeekEnabled and the per-type
     * allowance must hold. TVOD follows isPlaybackAllowed, playing LIVE and unknown types allow
     * it, and paused LIVE defers to the channel restrictions.
     */
    fun getIsFastForwardEnabled(): Boolean {
        currentItem?.run {
            LogHelper.checkString(2132018630)
            val isSeekAllowed = when (mediaType) {
                MediaConstants.MEDIA_TYPE.TVOD -> isPlaybackAllowed
                MediaConstants.MEDIA_TYPE.VOD -> {
                    // A paused VOD item is judged by its program content, otherwise by its channel
                    // content; with no VOD data, fast forward is allowed.
                    val content = if (paused) programContent else channelContent
                    content?.vod?.let { vod ->
                        // fast forward is not allowed when DAI is enabled for the content
                        // or when the playback restrictions are missing or contain NO_FF
                        val playbackRestrictions = vod.playback_restrictions
                        val daiEnabled = ContentUtils.getExtendedMetaValue(
                            "em_is_dai_enabled_bsi",
                            vod.extended_metadata_attribute
                        )
                        // Restrictions ["NO_SKIP"] with no DAI flag give true; null restrictions
                        // give false; a DAI value that toBoolean reads as true gives false,
                        // whatever the restrictions are.
                        !(daiEnabled != null && daiEnabled.toBoolean() ||
                            playbackRestrictions == null ||
                            playbackRestrictions.contains("NO_FF"))
                    }
                        ?: true
                }
                MediaConstants.MEDIA_TYPE.LIVE -> {
                    if (paused) {
                        // a paused live channel allows fast forward only if its playback restrictions
                        // are present and do not contain NO_FF
                        isFastForwardAllowed(this)
                    } else {
                        true
                    }
                }
                else -> true
            }
            return isSeekEnabled && isSeekAllowed
        }
        return false
    }

    /**
     * No channel id, no channel in the repository, or no channel data each allow fast forward;
     * channel data with null restrictions or restrictions containing NO_FF deny it.
     */
    private fun isFastForwardAllowed(item: PlaybackSessionModel): Boolean {
        item.channelContent?.channelId?.let { channel_id ->
            val channel = (AppManager.dependencyProvider as AppComponent).epgRepository.getChannel(channel_id)
            return channel?.channelData?.run {
                // Returns true if fast forward is not present in the playback restrictions
                playback_restrictions?.let { !it.contains("NO_FF") } ?: false
            } ?: true
        }
        return true
    }

    /**
     * Requires a current item and a playback state, the ACTION_SEEK_TO bit in the allowed actions,
     * and a program that is not blacked out; without a session or blackout controller, the program
     * does not count as blacked out.
     */
    val isSeekEnabled: Boolean
        get() {
            val mediaSessionModel = currentItem
            val state = mediaController.playbackState
            return if (mediaSessionModel != null && state != null) {
                val mediaSession = PlaybackSession.instance.session
                // The infix and binds tighter than ==, so the actions are masked first and then
                // compared with the flag.
                state.actions and
                    PlaybackStateCompat.ACTION_SEEK_TO == PlaybackStateCompat.ACTION_SEEK_TO &&
                    mediaSession?.blackoutController?.isProgramBlackedOut() != true
            } else {
                false
            }
        }
    /**
     * A missing state maps to 0, which equals neither STATE_PLAYING nor STATE_PAUSED, so both
     * properties read false.
     */
    val isPlaying: Boolean
        get() = (mediaController.playbackState?.state ?: 0) == PlaybackStateCompat.STATE_PLAYING
    val isPaused: Boolean
        get() = (mediaController.playbackState?.state ?: 0) == PlaybackStateCompat.STATE_PAUSED

    /**
     * Set the view to be attached and valid
     * Apply any pending seek and begin listening for callbacks
     */
    open fun attach() {
        // The pending seek is written to the view before the presenter counts as attached and
        // before state is refreshed.
        if (pendingSeek != 0) {
            // Reset control view data
            controlsView.setSeekBarRange(pendingSeek)
            pendingSeek = 0
        }

        isAttached = true
        // Fills the view from the current state before callbacks are registered, so it is
        // populated even if no state change follows.
        refreshState()

        mediaController.registerCallback(mediaControllerCallback, mainHandler)
        PlaybackSession.instance.session?.addCallback(playerListener);
    }

    /**
     * Disconnect from all callbacks and cancel the pending auto resume
     */
    fun detach() {
        mediaController.unregisterCallback(mediaControllerCallback)
        // Without this, the first state after a re-attach could match the stale value, and the
        // buttons would not be rebuilt.
        mediaControllerCallback.lastPlaybackState = null
        PlaybackSession.instance.session?.removeCallback(playerListener);
        // Stops a pending auto resume from firing after the view is gone.
        autoResumeSubscription?.dispose()
    }

    /**
     * Sends pause only while playing; every other state, including a missing one, is a no-op.
     */
    fun pause() {
        val state = mediaController.playbackState
        if ((state?.state ?: 0) == PlaybackStateCompat.STATE_PLAYING) {
            val controls = mediaController.transportControls
            controls.pause()
        }
    }

    /**
     * Seeks to the current seek bar position and schedules the auto resume.
     */
    fun seekToSeekBarPosition() {
        val simplePlaybackItem = currentItem
        var timeShiftOffset = 0
        if (simplePlaybackItem != null) {
            val contentData = simplePlaybackItem.channelContent

            // With an ongoing recording the seek bar is shifted by its start range, so that offset
            // is removed to get a player position. For example, progress 90000 with start range
            // 30000 gives 60000 before adjustment.
            if (contentData != null && RecordingUtils.hasOngoingRecording(contentData)) {
                timeShiftOffset = controlsView.getSeekBarStartRange()
            }
        }
        val pendingSeekPosition: Long = adjustSeekPosition(controlsView.getSeekBarProgress() - timeShiftOffset)

        // The controller and the view both receive the same adjusted position.
        mediaController.transportControls.seekTo(adjustSeekPosition(controlsView.getSeekBarProgress() - timeShiftOffset))

        controlsView.seekTo(pendingSeekPosition)
        // A seek restarts the auto resume countdown.
        scheduleAutoResume()
    }

    @VisibleForTesting
    fun updateSeekBarProgress(simplePlaybackItem: PlaybackSessionModel?) {
        // Update the seekbar progress if playback has started
        val playbackState = mediaController.playbackState ?: return
        if (playbackState.state != PlaybackStateCompat.STATE_STOPPED &&
            playbackState.state != PlaybackStateCompat.STATE_BUFFERING) {
            var timeShiftOffset = 0
            val currentPosition = playbackState.position.toInt()

            if (simplePlaybackItem != null) {
                val contentData = simplePlaybackItem.channelContent

                if (contentData != null && RecordingUtils.hasOngoingRecording(contentData)) {
                    // The inverse of the shift in seekToSeekBarPosition: the player position 60000
                    // with start range 30000 is shown as 90000.
                    timeShiftOffset = controlsView.getSeekBarStartRange()
                }
            }

            controlsView.setSeekBarRange(currentPosition + timeShiftOffset)
        }
    }

    open fun updateButtons() {
        // The play button is shown only for seekable playback; its state is set to true when
        // paused and false when playing, and is left as it is in other states such as buffering.
        val canSeek = MediaErrorUtils.isPlaybackSeekable(mediaController)
        if (canSeek) {
            controlsView.setPlayBtnVisibility(true)
            if (isPaused) {
                controlsView.setPlayBtnState(true)
            } else if (isPlaying) {
                controlsView.setPlayBtnState(false)
            }
        } else {
            controlsView.setPlayBtnVisibility(false)
        }
        // Configure the restart and next episode buttons based on the updated PlaybackSessionModel
        setupRestartBtn()

        updateProgramInfo()
        updateLivePlaybackButton()

        val contentData = currentItem
        // With no current item, the next episode button keeps its previous visibility; otherwise
        // it is shown only when fallback content exists.
        contentData?.let {
            if (contentData.fallbackContent != null) {
                controlsView.setNextEpisodeBtnVisibility(true)
            } else {
                controlsView.setNextEpisodeBtnVisibility(false)
            }
        }
        // The seek thumb follows the same rule that allows seeking.
        controlsView.setSeekThumbVisibility(isSeekEnabled)
    }

    fun updateLivePlaybackButton() {
        val userOutOfHome = ClientUtils.isUserOutOfHome
        val simplePlaybackItem = currentItem
        var enableLivePlaybackButton: Boolean
        var liveTvNotEnabledByUser: Boolean

        if (simplePlaybackItem != null) {
            var isCustomMediaUrlBuilderClass = false
            // && binds tighter than ||, so this means LIVE, or a seekable view with a paused item.
            enableLivePlaybackButton = simplePlaybackItem.mediaType == MediaConstants.MEDIA_TYPE.LIVE
                || controlsView.isSeekable() && simplePlaybackItem.paused

            if (enableLivePlaybackButton && simplePlaybackItem.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                val simpleEpgChannel = simplePlaybackItem.channelContent?.channel
                // Channels served by a custom media URL builder class never show the live button.
                isCustomMediaUrlBuilderClass =
                    MediaUrlBuilder.isCustomMediaClass(Pair(simpleEpgChannel?.id.orEmpty(), null))
                if (isCustomMediaUrlBuilderClass) {
                    enableLivePlaybackButton = false
                } else {
                    val playbackState = mediaController.playbackState
                    val currentPlaybackPosition = (playbackState?.position ?: 0L) / 1000
                    val programData = simplePlaybackItem.programContent
                    val program = programData?.program
                    // The button is hidden when the program start plus the played seconds comes
                    // within five seconds of the box playback position. With start 1000 and box
                    // position 4600, a position of 3597 gives 4602 and hides it, while 3500 gives
                    // 4505 and keeps it.
                    if (program != null && program.start_time + currentPlaybackPosition
                            + 5 >= MediaPlaybackHelper.getPlaybackPositionOrDefault(
                        MediaSessionFactory.findSession(
                            mediaController.sessionToken
                        )
                    )) {
                        enableLivePlaybackButton = false // We are already at the end of the stream
                    }
                }
            }
            liveTvNotEnabledByUser = MediaErrorUtils.isLiveTVNotEnabledByUser(simplePlaybackItem.channelContent)
            val isPrerecorded = simplePlaybackItem.recordingContent?.isRecordingAvailable == true
            // Hidden when the user is out of home while liveTvNotEnabledByUser is false, when the
            // earlier checks disabled it, or when a recording is available; otherwise shown.
            enableLivePlaybackButton = if (userOutOfHome && !liveTvNotEnabledByUser || !enableLivePlaybackButton || isPrerecorded) {
                false
            } else {
                true
            }
        } else {
            enableLivePlaybackButton = false
        }
        controlsView.setLivePlaybackBtnVisibility(enableLivePlaybackButton)
    }

    /**
     * Shows the current program info, or clears it while the program midpoint is blacked out.
     */
    fun updateProgramInfo() {
        // During a midpoint blackout the view's program info is cleared; with no current item
        // nothing is loaded.
        val inBlackout = PlaybackSession.instance.session?.blackoutController?.isMidpointBlackedOut() == true
        if (inBlackout) {
            controlsView.loadContent(null, false)
        } else {
            currentItem?.let {
                controlsView.loadContent(it.programContent, true)
            }
        }
    }

    /**
     * Computes the current state for displaying the system controls/view
     */
    fun refreshState() {
        val simplePlaybackItem = currentItem
        // The playback mode comes from ClientUtils.getMediaDurationMs, which is also called when
        // there is no item.
        val mode = ClientUtils.getMediaDurationMs(simplePlaybackItem, mediaController)
        controlsView.setPlaybackMode(mode)
        // Update fields when necessary
        if (simplePlaybackItem != null) {
            // With an item, the range is set before the progress, then the view's stopPlayback
            // runs; the buttons are rebuilt in every case.
            updateSeekRange(simplePlaybackItem)
            updateSeekBarProgress(simplePlaybackItem)
            controlsView.stopPlayback()
        }
        updateButtons()
    }

    fun stopPlayback() {
        val state = mediaController.playbackState
        // A missing state maps to 0 (STATE_NONE), which is not STATE_STOPPED, so stop is still
        // sent.
        if ((state?.state ?: 0) != PlaybackStateCompat.STATE_STOPPED) {
            mediaController.transportControls.stop()
        }
    }

    /**
     * Configures the seek range for current foregrounded item
     *
     * @param simplePlaybackItem Current item to apply playback data to
     */
    private fun updateSeekRange(simplePlaybackItem: PlaybackSessionModel?) {
        // Live media or a seekable view take the program-time branch; recordings use their time
        // range; everything else is treated as VOD. In the first branch, a missing program or
        // channel means no range is sent at all.
        if (isLiveMedia || controlsView.isSeekable()) {
            val programData = simplePlaybackItem?.programContent

            programData?.program?.run {
                val epgRepository = (AppManager.dependencyProvider
                    as AppComponent).epgRepository
                val channel = epgRepository.getChannel(channel_id)
                channel?.run {
                    val recordingPreference: Recording? = simplePlaybackItem?.recording
                    val playbackSession = MediaSessionFactory.findSession(mediaController.sessionToken)
                    // Without a session or tracker the offset is -1, which loses every max
                    // comparison against real program times.
                    val timeShiftOffset = playbackSession?.timeshiftTracker?.getTimeshiftOffset(this) ?: -1L
                    val boxPlaybackTime = MediaPlaybackHelper.getPlaybackPositionOrDefault(playbackSession)
                    val extras = mediaController.playbackState?.extras

                    // The range is derived from the box playback position, the program start time
                    // and the timeshift offset, and is sent relative to the program start.
                    var seekRangeStart = 0L
                    var seekRangeEnd = 0L
                    // Without state extras the range is sent as 0..0.
                    if (extras != null) {

                        if (!this@PlaybackControlsPresenter.isSeekEnabled) {
                            // Without seek support the range runs from the program start to the playback position
                            seekRangeStart = start_time
                            // Without seek support the start is the program start, so after
                            // conversion it becomes 0, and the end is the box position.
                            seekRangeEnd = boxPlaybackTime
                        } else {        // where seek is possible

                            // If the program has segments before its midpoint blackout, the range starts
                            // from the latest of the channel start, program start and timeshift offset.
                            var startFromProgram = false
                            val activeController = playbackSession?.blackoutController?.activeController
                            if (activeController != null) {
                                // The midpoint is halfway between the program times; for example,
                                // start 1000 and end 3000 give 2000.
                                val midTime = (end_time - start_time) / 2 + start_time
                                val timeline = activeController.timelineController

                                val current = timeline.findProgramAt(midTime)
                                val breakpoints = current?.let { timeline.timelines[it] }

                                val hasSegmentsBeforeBlackout = breakpoints?.hasNonMediaBlackouts() == true

                                if (hasSegmentsBeforeBlackout) {
                                    startFromProgram = true
                                    // The latest of the channel start, program start and timeshift
                                    // offset; for example, 900, 1000 and 1500 give 1500, and end
                                    // 3000 with box position 2500 gives an end of 2500.
                                    seekRangeStart = MiscUtils.maxOf(
                                        playbackSession?.timeshiftTracker?.getChannelStartTime(this) ?: -1L,
                                        start_time,
                                        timeShiftOffset
                                    )
                                    seekRangeEnd = end_time.coerceAtMost(boxPlaybackTime)
                                }
                            }

                            if (!startFromProgram) {
                                // Programs without catch-up or start-over are limited by the timeshift buffer
                                if (!is_catchup_enabled && !is_startover_enabled) {
                                    if (is_timeshift_enabled) {
                                        seekRangeStart = MiscUtils.maxOf(
                                            extras.getLong("INITIAL_POSITION_SECS"),
                                            start_time,
                                            timeShiftOffset
                                        )
                                        seekRangeEnd = end_time.coerceAtMost(boxPlaybackTime)
                                    } else {
                                        seekRangeStart = start_time.coerceAtLeast(timeShiftOffset)
                                        seekRangeEnd = end_time.coerceAtMost(boxPlaybackTime)
                                    }
                                } else if (recordingPreference != null) {
                                    // A recorded or ongoing recording makes the whole program, up
                                    // to the box position, seekable from its start.
                                    if (RecordingUtils.isRecordedOrOngoing(recordingPreference)) {
                                        seekRangeStart = start_time
                                        seekRangeEnd = minOf(end_time, boxPlaybackTime)
                                    } else {
                                        seekRangeStart = MiscUtils.maxOf(
                                            extras.getLong("INITIAL_POSITION_SECS"),
                                            start_time,
                                            timeShiftOffset
                                        )
                                        seekRangeEnd = end_time.coerceAtMost(boxPlaybackTime)
                                    }
                                } else {
                                    seekRangeStart = MiscUtils.maxOf(
                                        extras.getLong("INITIAL_POSITION_SECS"),
                                        start_time,
                                        timeShiftOffset
                                    )
                                    seekRangeEnd = end_time.coerceAtMost(boxPlaybackTime)
                                }
                            }
                        }
                        // Send the start/end times in milliseconds relative to the program's start
                        seekRangeStart = (seekRangeStart - start_time) * 1000
                        seekRangeEnd = (seekRangeEnd - start_time) * 1000
                    }
                    controlsView.setSeekRange(seekRangeStart, seekRangeEnd)
                }
            }
        } else if (currentItem?.mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
            // This branch reads the recording and programData from the item it was given, but
            // chooses the branch from currentItem.
            val recording: Recording? = simplePlaybackItem?.recording
            val programData: ProgramData? = simplePlaybackItem?.programData

            recording?.let {
                val timeRange = RecordingUtils.getRecordingTimeRange(recording)
                val startTime = timeRange.startTime
                // The status is matched case-insensitively.
                val isOngoing = "ongoing".equals(recording.recording_status, ignoreCase = true)

                if (isOngoing && programData != null) {
                    val boxPlaybackTime = MediaPlaybackHelper.getPlaybackPositionOrDefault(
                        MediaSessionFactory.findSession(
                            mediaController.sessionToken
                        )
                    )
                    // The configured recording delay is dropped only for start-over or catch-up
                    // programs. For example, box 5000, recording start 4000 and a delay of 30 give
                    // (5000-4000-30)*1000 = 970000.
                    val endRange = (boxPlaybackTime - startTime - if (programData.is_startover_enabled
                            || programData.is_catchup_enabled) 0 else AppManager.dependencies.clientConfig.getInt(
                        "recording_delay_sec"
                    )) * 1000

                    // Moves the range to be relative to the program start: a recording start of
                    // 4000 against a program start of 3900 gives 100000, so the end becomes
                    // 1070000.
                    val adjustedStartTime = (startTime - programData.start_time) * 1000
                    val adjustedEnd = endRange + adjustedStartTime

                    controlsView.setSeekRange(adjustedStartTime, adjustedEnd)
                } else {
                    // The metadata duration is preferred, with the recording's time range as the
                    // fallback.
                    val endTime = getMediaDurationSeconds().run {
                        if (this > 0) {
                            this
                        } else {
                            timeRange.endTime - startTime
                        }
                    }

                    // The end stops one second short: a 1800-second recording gives 0..1799000.
                    controlsView.setSeekRange(0, (endTime - 1) * 1000)
                }
            }
        } else {
            val onDemandItem = simplePlaybackItem?.channelContent?.vod
            if (onDemandItem != null) {
                val mediaDuration = getMediaDurationSeconds()
                // The metadata duration is used first, then the VOD item's duration, then 0.
                val endTime = if (mediaDuration > 0) {
                    mediaDuration
                } else {
                    onDemandItem.duration ?: 0L
                }

                controlsView.setSeekRange(0, endTime * 1000)
            } else {
                AppLogger.getInstance().error(TAG, "onDemandItem is null for updateSeekRangeForVodPlaybackMode")
            }
        }
    }

    /** Configures the restart bar buttons based on the updated SessionMediaItem  */
    private fun setupRestartBtn() {
        AppLogger.getInstance().debug(TAG, "setupRestartBtn()")
        // Non-live items always show restart; live items show it only with start-over options and
        // no midpoint blackout.
        val startOverOptionsEnabled = if (isLiveMedia) {
            currentItem?.startOverOption?.options?.isNotEmpty() == true
        } else {
            false
        }
        val blackoutController = PlaybackSession.instance.session?.blackoutController
        val hasActiveStartOver = startOverOptionsEnabled && blackoutController?.isMidpointBlackedOut() != true
        controlsView.setRestartBtnVisibility(!isLiveMedia || hasActiveStartOver)
    }

    /**
     * The error consumer for the auto resume timer, so a failing timer logs a warning instead of
     * going unhandled.
     */
    private object AutoResumeErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            AppLogger.getInstance().warn(TAG, "failed to turn on autoresume.")
        }
    }

    /**
     * Plays again after a pause. Acts only while paused; a missing state is ignored.
     */
    fun resume() {
        if ((mediaController.playbackState?.state ?: 0) == PlaybackStateCompat.STATE_PAUSED) {
            mediaController.transportControls.play()
        }
    }

    /**
     * Drops a seek the user may not make: the seek bar goes back to the player's position and
     * the auto resume countdown restarts, as after a seek.
     */
    fun cancelSeek() {
        updateSeekBarProgress(currentItem)
        scheduleAutoResume()
    }

    companion object {
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())
        private val currentItem: PlaybackSessionModel?
            get() = PlaybackSession.instance.playerState
        /**
         * 0 when there is no item, no program content or no duration.
         */
        val currentDuration: Long
            get() = currentItem?.programContent?.duration ?: 0L
        /**
         * Reads currentItem again, so it can differ from a local copy taken earlier in the same
         * method.
         */
        val isLiveMedia: Boolean
            get() = currentItem?.mediaType == MediaConstants.MEDIA_TYPE.LIVE

        /**
         * Whether a seek to [positionSeconds] (from the program start) lands in a blackout
         * (slate image or alternate content): the seek preview then shows it as restricted.
         */
        @JvmStatic
        fun isSeekPositionRestricted(positionSeconds: Number): Boolean =
            PlaybackTimeHelper.isInBlackout(positionSeconds.toLong())

    }

    /**
     * Converts between program-relative offsets and session times.
     */
    internal object PlaybackTimeHelper {
        @JvmStatic
        fun getProgramElapsedMillis(simplePlaybackItem: PlaybackSessionModel?, mediaController: MediaControllerCompat): Long? {
            val playbackSession = MediaSessionFactory.findSession(mediaController.sessionToken)

            // Returns null without an item or a program start; otherwise the box position minus
            // the start in milliseconds, so box 2000 and start 1000 give 1000000.
            return simplePlaybackItem?.let {
                it.programContent?.program?.start_time?.let { startTime ->
                    val boxPlaybackTime = MediaPlaybackHelper.getPlaybackPositionOrDefault(playbackSession)
                    return (boxPlaybackTime - startTime) * 1000
                }
            }
        }

        /**
         * progOffset is in seconds from the program start. It is looked up against the session's
         * own currentSession program, not currentItem, and a missing session, item, program or
         * controller gives false.
         */
        fun isInBlackout(progOffset: Long): Boolean {
            var blackout: BlackoutState? = null
            val playbackSession = PlaybackSession.instance.session
            val simplePlaybackItem = playbackSession?.currentSession

            if (playbackSession == null || simplePlaybackItem == null) {
                return false
            } else {
                val programData = simplePlaybackItem.programData

                if (programData == null) {
                    return false
                } else {
                    val blackoutController = playbackSession.blackoutController
                    if (blackoutController != null) {
                        val absTime = progOffset + programData.start_time
                        val controller = blackoutController.activeController
                        if (controller != null) {
                            blackout = controller.timelineController.getBlackoutAt(absTime)?.toBlackoutState()
                        }
                    }
                    // Only slate image and alternate content count; any other blackout state or no
                    // blackout is unrestricted.
                    return blackout is BlackoutState.SlateImage ||
                        blackout is BlackoutState.Alternate
                }
            }
        }

    }
}

/**
 * File-level tag used by the presenter and its nested logger object.
 */
private val TAG = PlaybackControlsPresenter::class.java.simpleName
/**
 * Six seconds, in milliseconds, taken off thumbnail-list seeks in adjustSeekPosition.
 */
private const val THUMBNAIL_POSITION_OFFSET_MILLIS = 6000L
