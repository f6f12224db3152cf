/*
 * Turns the transport and custom commands that a MediaSessionCompat delivers into player calls,
 * stats updates and new playback requests for one PlaybackSession. Each transport callback reads
 * the session's state machine first and acts only in the states it names. Seeks take the longest
 * path. onSeekTo counts the direction, and for playing live content it converts the offset with
 * toAbsoluteTime and asks the blackout controller about a state change. It then either reloads the
 * stream through a deep link or calls seekToPosition, which clamps to the live point and picks an
 * in-window seek, a catchup request or a jump to live, finishing in seekAndResume.
 */
package app.media.session3

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.util.TimingLogger

import androidx.fragment.app.Fragment

import com.facebook.drawee.drawable.ScalingUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.blackout.BlackoutController
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.blackout.BlackoutState
import com.symerex.client.connect.core.media.blackout.ChannelBlackoutController
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.mediaengine.MobiAudioTrackType
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.screenlock.MobiAudioTrack
import app.media.CaptionState
import app.playback.PlaybackSessionModel
import app.player2.PausePlaybackTask
import app.profile.UiActionRunnable
import media.tasks.DispatchRunnable
import app.playback3.TaskCallbackDispatcher
import io.reactivex.rxjava3.core.Observable
import app.deeplink2.DeepLinkBuilder
import com.symerex.client.connect.core.epg.channel

internal class SessionCallback(
        val session: PlaybackSession,
        blockableFragment: BlockableFragment?
) : MediaSessionCompat.Callback() {
    /**
     * Custom actions go through this object's session, and the fades are delegated to it as well.
     */
    val audioFader = MediaControls(session)
    /**
     * The constructor argument must be a Fragment or null, because the cast throws at construction
     * otherwise; later code casts it back to BlockableFragment to ask about blocking.
     */
    val fragment: Fragment? = blockableFragment as Fragment?

    override fun onCustomAction(action: String, extras: Bundle) {
        // Custom actions read the session held by audioFader, while the transport callbacks below
        // use the session property directly.
        val controlledSession = audioFader.session
        when (action) {
            "muteCustomAction" -> {
                // A missing "muteState" extra means unmute. The flag is stored on the session even
                // when no player exists yet.
                val muted = extras.getBoolean("muteState", false)
                controlledSession.muted = muted
                val player = controlledSession.player
                if (player != null) {
                    // With a player present, mute sets the engine volume to 0 and unmute sets it
                    // to 1, and the audio track is disabled or enabled to match.
                    AppLogger.getInstance().info("g", "mute({})", muted)
                    val engine = player.player
                    if (engine != null) {
                        if (muted) {
                            engine.setVolume(0.0f)
                        } else {
                            engine.setVolume(1.0f)
                        }
                    }
                    controlledSession.player!!.player?.setAudioTrackEnabled(!muted)
                }
            }
            "ccCustomAction" -> {
                // A missing "ccState" extra turns captions off.
                val captionsEnabled = extras.getBoolean("ccState")
                // The global caption flag is set before the change is emitted, so subscribers that
                // read CaptionState see the new value; the player then reapplies its caption
                // settings.
                CaptionState.captionsEnabled = captionsEnabled
                CaptionState.captionChanges.onNext(captionsEnabled)
                controlledSession.player?.updateCcSettings()
            }
            "fadeInAudioCustomAction" -> audioFader.fadeVolume(1.0f, 0.0f)
            "fadeOutAudioCustomAction" -> audioFader.fadeVolume(0.0f, 1.0f)
            "autoResumeCustomAction" -> {
                // A missing extra keeps auto-resume on.
                val autoResume = extras.getBoolean("autoResumeState", true)
                controlledSession.playbackSettings.autoResume = autoResume
            }
            "setAudioTrackCustomAction" -> {
                // The int extra indexes the enum's declaration order. A missing extra yields 0,
                // the first constant, and an index outside the range throws.
                val type = MobiAudioTrackType.values()[extras.getInt("audioTrackTypePreference")]
                val language = extras.getString("audioTrackLanguagePreference")
                val rawLanguage = extras.getString("audioTrackRawLanguagePreference")
                // The preference is applied only when both the session player and its engine
                // exist; otherwise the request is dropped.
                val player = controlledSession.player
                if (player != null) {
                    val track = MobiAudioTrack(language, type, rawLanguage)
                    player.player?.setAudioTrackPreference(track)
                }
            }
            "toggleAudioTrackCustomAction" -> {
                // A missing extra leaves the audio track enabled.
                val audioTrackEnabled = extras.getBoolean("audioTrackState", true)
                controlledSession.player?.player?.setAudioTrackEnabled(audioTrackEnabled)
            }
            else -> {}
        }
    }

    override fun onPause() {
        AppLogger.getInstance().debug("MediaSession", "got command: PAUSE in state: {}", session.stateMachine.state)
        // Only the PLAYING state posts the pause task; every other state is only logged.
        when (session.stateMachine.state) {
            // The pause is posted to the player's main handler rather than run inline, and the
            // state machine is not changed here.
            State.PLAYING -> session.player!!.mainHandler.post(PausePlaybackTask(session.player, 1))
            else -> {}
        }
    }

    /**
     * Returning true without calling the base implementation skips MediaSessionCompat's default
     * mapping of media keys to onPlay and onPause, so button events never reach those callbacks
     * through this path.
     */
    override fun onMediaButtonEvent(intent: Intent): Boolean {
        // every media button event is reported as handled
        return true
    }

    override fun onStop() {
        AppLogger.getInstance().debug("MediaSession", "got command: STOP in state: {}", session.stateMachine.state)
        // Only STARTING, PAUSING, PAUSED and PLAYING react, and every other state is ignored.
        when (session.stateMachine.state) {
            // A session that is still starting is moved straight to STOPPED.
            State.STARTING -> session.stateMachine.setState(State.STOPPED, true)
            State.PAUSING -> {
                // When a player exists, subscribing runs the dispatcher and its items are
                // discarded; with no player nothing happens.
                session.player?.run {
                    Observable.create(TaskCallbackDispatcher(1, session, this)).ignoreElements().subscribe()
                }
            }
            State.PAUSED -> {
                session.player?.run {
                    Observable.create(TaskCallbackDispatcher(1, session, this)).ignoreElements().subscribe()
                }
            }
            State.PLAYING -> {
                session.player?.run {
                    Observable.create(TaskCallbackDispatcher(1, session, this)).ignoreElements().subscribe()
                }
            }
            else -> {}
        }
    }

    override fun onPlay() {
        // Acts only while the session plays and its player reports paused.
        if (session.stateMachine.state == State.PLAYING && session.player!!.isPaused()) {
            // While the session is PLAYING a player must exist, or the !! throws. Content types
            // other than LIVE, VOD and RECORDING are ignored.
            when (session.currentSession!!.mediaType) {
                MediaConstants.MEDIA_TYPE.LIVE -> {
                    // live resumes through a seek to the current media time
                    seekToPosition(session.player!!.mediaTime2)
                    // Set after the seek so the session's recorded state shows playing once the
                    // live resume is requested.
                    session.playerState = PlayerState.PLAY
                }
                MediaConstants.MEDIA_TYPE.VOD, MediaConstants.MEDIA_TYPE.RECORDING -> {
                    val fragment = this.fragment
                    // VOD and recordings resume unless the fragment reports that interaction is
                    // blocked; without a fragment they always resume.
                    if (fragment == null || !(fragment as BlockableFragment).isInteractionBlocked()) {
                        session.player!!.run {
                            mainHandler.post(UiActionRunnable(this, 5))
                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        // Each remote URI request gets a fresh configuration whose timing logger labels this
        // start; the extras are not used.
        PlaybackConfiguration().run {
            timingLogger = TimingLogger("PlaybackStartTime", "remote uri playback invoke")
            // A null URI throws here.
            session.playUri(uri!!, this)
        }
    }

    override fun onSeekTo(position: Long) {
        // Direction is judged against the position last published on the media controller, not the
        // player's own clock.
        val nowLiveTimestamp = session.mediaController.playbackState.position

        // For example, a position of 60,000 and a target of 90,000 give +30,000, counted as
        // forward. A target equal to the current position counts as rewind.
        if (position - nowLiveTimestamp > 0) {
            AppLogger.getInstance().mediaStats.updateCount("forward")
            // The stats are updated before the state check, so seeks in ignored states are still
            // counted, and a missing player throws.
            session.player!!.mediaStats.updateCount("forward")
            session.player!!.sessionStats.updateCount("forward")
        } else {
            AppLogger.getInstance().mediaStats.updateCount("rewind")
            session.player!!.mediaStats.updateCount("rewind")
            session.player!!.sessionStats.updateCount("rewind")
        }

        AppLogger.getInstance().debug("MediaSession", "got command: SEEK to offset {} in state: {}", position, session.stateMachine.state)
        // Paused or starting sessions only remember the target, playing sessions seek now, and all
        // other states ignore the request.
        when (session.stateMachine.state) {
            State.STARTING, State.PAUSING, State.PAUSED -> {
                // The millisecond target is stored in whole seconds on the pending request; for
                // example, 90,500 becomes 90.
                session.currentRequest!!.seekPosition = position.toInt() / 1000
            }
            State.PLAYING -> {
                // Live content counts only when program content is attached; live without it falls
                // through to the branch below and is ignored there.
                when (val contentIsLive = session.currentSession!!.mediaType == MediaConstants.MEDIA_TYPE.LIVE
                        && session.currentSession!!.programContent != null
                ) {
                    true -> {
                        val seekToTimestamp = toAbsoluteTime(position)
                        val blackoutController = session.blackoutController
                        // A null result means no blackout state change between now and the target,
                        // so a plain seek is enough.
                        val recognizedBlackoutTransition = blackoutController.getBlackoutStateTransition(seekToTimestamp)
                        when (recognizedBlackoutTransition) {
                            null -> {
                                AppLogger.getInstance().debug("MediaSession", "LIVE seeking in the same media ID to absolute timetamp {}", seekToTimestamp)
                                // seekToPosition takes an absolute timestamp and handles clamping,
                                // the seekable window and catchup.
                                seekToPosition(seekToTimestamp)
                            }
                            else -> {
                                AppLogger.getInstance().debug("Blackout", "MobiMediaSession: Handle blackout transition")
                                // With a transition, the target state is applied to the active
                                // controller and its listener is told about it; Primary and
                                // Alternate targets then reload the stream below.
                                val targetState = recognizedBlackoutTransition.to
                                // apply the target blackout state
                                val stateHolder = blackoutController.activeController
                                // Without an active controller the state and notifications are
                                // skipped, but the reload below still runs for Primary and
                                // Alternate targets.
                                if (stateHolder != null) {
                                    ChannelBlackoutController.log("Applying blackout state transition: from " + recognizedBlackoutTransition.from + " to " + targetState)
                                    stateHolder.activeState = targetState
                                    stateHolder.stateChanged = true
                                    // Entering the primary media only writes a log line through
                                    // the listener's controller.
                                    if (targetState is BlackoutState.Primary) {
                                        val listener = stateHolder.listener
                                        if (listener != null) {
                                            (listener.target as BlackoutController).log("Entering Primary Media")
                                        }
                                    } else if (targetState is BlackoutState.Alternate) {
                                        val listener = stateHolder.listener
                                        if (listener != null) {
                                            // For alternate media the controller logs the media id
                                            // and makes an announcement from a string resource.
                                            val mediaId = targetState.mediaId
                                            val message = "Entering Alternate Media with mediaId: " + mediaId
                                            val targetController = listener.target as BlackoutController
                                            targetController.log(message)
                                            targetController.announce(targetController.getString(2132017374))
                                        }
                                    } else if (targetState is BlackoutState.SlateImage) {
                                        val listener = stateHolder.listener
                                        if (listener != null) {
                                            // An image slate logs the image, builds an overlay,
                                            // pauses playback, records an end reason and reports
                                            // the slate back to the session.
                                            val imageUrl = targetState.imageUrl
                                            val message = "Entering Image Slate Blackout with imageUrl: " + imageUrl
                                            val targetController = listener.target as BlackoutController
                                            targetController.log(message)
                                            // An empty image URL falls back to the client
                                            // configuration's default blackout image.
                                            val overlayImageUrl = if (imageUrl.isEmpty()) {
                                                AppManager.dependencies.getClientConfig().getString("blackout_default_image")
                                            } else {
                                                imageUrl
                                            }
                                            val view = BlackoutOverlayView(overlayImageUrl, targetController.context, null, 0)
                                            targetController.announce(targetController.getString(2132017375))
                                            val enforcer = targetController.enforcer
                                            AppLogger.getInstance().debug("Blackout Enforcer", "Enforce Overlay Blackout")
                                            val enforcingSession = enforcer.session
                                            // Sessions other than MAIN use a different placeholder
                                            // resource, both as the failure image and as the
                                            // direct image.
                                            val isSecondarySession = enforcingSession.mediaSessionType != MediaSessionType.MAIN
                                            AppManager.ensureInitialized()
                                            val imageView = view.imageView
                                            if (imageView != null) {
                                                val hierarchy = imageView.hierarchy
                                                // The slate image is scaled to fit inside the view.
                                                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                                val placeholderImage = if (isSecondarySession) {
                                                    2131230859
                                                } else {
                                                    2131230860
                                                }
                                                var url = view.argument
                                                // From Android 9 on, a leading http scheme in any
                                                // letter case becomes https, matching the platform's
                                                // default block on cleartext HTTP.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                                    url = Regex("^http://", RegexOption.IGNORE_CASE).replaceFirst(url, "https://")
                                                }
                                                // A non-empty URL is loaded with the placeholder as
                                                // its failure image, and an empty one shows the
                                                // placeholder directly.
                                                if (url.length > 0) {
                                                    hierarchy.setFailureImage(placeholderImage)
                                                    imageView.setImageURI(url)
                                                } else {
                                                    imageView.setImageResource(placeholderImage)
                                                }
                                            }
                                            // The enforcing session must have a player, or this
                                            // throws.
                                            val player = enforcingSession.player!!
                                            val engine = player.player
                                            val handler = player.mainHandler
                                            // Only an engine that is currently in PLAY is paused
                                            // and suspended; a paused or missing engine is left as
                                            // it is.
                                            if (engine != null && engine.state == PlayerState.PLAY) {
                                                handler.post(PausePlaybackTask(player, 1))
                                                player.suspendPlayback()
                                            }
                                            val stats = AppLogger.getInstance().mediaStats
                                            val reason = MediaStats.EndReason.SYSTEM_INTERRUPT
                                            // The same interrupt reason is written to both the
                                            // global and the per-player stats.
                                            stats.setEndReason(reason, "blackout_restrictions")
                                            player.sessionStats.setEndReason(reason, "blackout_restrictions")
                                            AppLogger.getInstance().debug("g", "start black out in " + player.playerTag)
                                            // Posted to the same handler after any pause task, so
                                            // the overlay is queued behind the pause.
                                            handler.post(DispatchRunnable(4, player, view))
                                            // The enforcing session's blackout controller is told
                                            // that a slate state is now in effect.
                                            enforcingSession.blackoutController.notifyBlackoutStateOnPlayback(BlackoutState.SlateImage(""))
                                        }
                                    }
                                }
                                // Called before the reload branches, so it runs even for a slate
                                // target, which starts no new playback.
                                AppLogger.getInstance().onPrePlaybackRequest()
                                val sessionType = session.mediaSessionType

                                // Primary and Alternate targets restart playback through a live
                                // deep link, and a slate target ends here.
                                if (targetState is BlackoutState.Primary) {
                                    AppLogger.getInstance().debug("MediaSession", "LIVE seeking to Primary absolute timetamp {}", seekToTimestamp)
                                    // An empty or missing channel id falls back to the current
                                    // request's id.
                                    val channelId = session.currentSession!!.channelContent?.getChannelId() ?: ""
                                    // The link carries the relative position in seconds, not the
                                    // absolute timestamp; for example, 90,000 ms becomes 90.
                                    val uri = Uri.parse(DeepLinkBuilder.buildPlaybackLink(
                                            MediaConstants.MEDIA_TYPE.LIVE,
                                            if (!StringUtils.hasText(channelId)) session.currentRequest!!.id else channelId,
                                            position / 1000L,
                                            false
                                    ))

                                    AppLogger.getInstance().debug(
                                            "MediaSession",
                                            "Switch to PRIMARY: seek to absolute timestamp {} (current time is {}, uri: {})",
                                            position,
                                            TimeUtils.now(),
                                            uri
                                    )
                                    // Records the engine's state before the new URI replaces it,
                                    // or CLOSED when there is no engine.
                                    session.playerState = session.player!!.player?.state ?: PlayerState.CLOSED
                                    // The MAIN session reuses its own configuration, and other
                                    // session types get a copy.
                                    when (sessionType) {
                                        MediaSessionType.MAIN -> session.playUri(uri, session.playbackConfiguration)
                                        else -> session.playUri(uri, session.copyPlaybackConfiguration())
                                    }
                                }

                                else if (targetState is BlackoutState.Alternate) {
                                    val alternateMediaId = targetState.mediaId
                                    AppLogger.getInstance().debug("MediaSession", "LIVE seeking to alternate {} absolute timetamp {}", alternateMediaId, seekToTimestamp)
                                    val channelId = session.currentSession!!.channelContent?.getChannelId() ?: ""
                                    // Same live link as the primary case, with the alternate media
                                    // id added as a query parameter.
                                    val uri = Uri.parse(DeepLinkBuilder.buildPlaybackLink(
                                            MediaConstants.MEDIA_TYPE.LIVE,
                                            if (!StringUtils.hasText(channelId)) session.currentRequest!!.id else channelId,
                                            position / 1000L,
                                            false
                                    ))
                                            .buildUpon()
                                            .appendQueryParameter("alternate_media_id", alternateMediaId)
                                            .build()

                                    AppLogger.getInstance().debug(
                                            "MediaSession",
                                            "Switch to ALT: seek to program start time {}, seek to time {}, current time is {}, uri: {})",
                                            session.currentSession!!.programContent.program.start_time,
                                            position,
                                            TimeUtils.now(),
                                            uri
                                    )
                                    session.playerState = session.player!!.player?.state ?: PlayerState.CLOSED
                                    when (sessionType) {
                                        MediaSessionType.MAIN -> session.playUri(uri, session.playbackConfiguration)
                                        else -> session.playUri(uri, session.copyPlaybackConfiguration())
                                    }
                                }
                            }
                        }
                    }
                    false -> {
                        // An ongoing recording requires RECORDING content, ongoing channel content
                        // and a paused session. The channel content must not be null here.
                        val contentIsOngoingRecording = session.currentSession!!.mediaType == MediaConstants.MEDIA_TYPE.RECORDING
                                && session.currentSession!!.channelContent!!.isOngoing()
                                && session.currentSession!!.paused
                        when (contentIsOngoingRecording) {
                            true -> {
                                val seekToTimestamp = toAbsoluteTime(position)
                                // The bound is now minus the channel's timeshift duration. For
                                // example, with now at 10,000 and a duration of 3,600, any target
                                // at 6,400 or later switches to live.
                                val timeshiftBound = TimeUtils.now() - TimeshiftTracker.getTimeshiftDuration(
                                        session.currentSession?.channelContent?.channel
                                )
                                when (seekToTimestamp >= timeshiftBound) {
                                    true -> {
                                        AppLogger.getInstance().onPrePlaybackRequest()
                                        val liveToTimestamp = toAbsoluteTime(position)
                                        // Targets inside the timeshift window leave the recording
                                        // and switch to live at that timestamp.
                                        session.switchToLive(session.currentSession!!.programData, liveToTimestamp)
                                        AppLogger.getInstance().debug("MediaSession", "ONGOING RECORDING seeking to live timestamp {}", liveToTimestamp)
                                    }
                                    false -> {
                                        when (session.currentSession!!.mediaType) {
                                            MediaConstants.MEDIA_TYPE.RECORDING -> {
                                                val recording = session.currentSession!!.recording
                                                val recordingTime = RecordingUtils.getRecordingTimeRange(recording)
                                                // A recording seek adds the offset in seconds to the
                                                // recording's start. For example, 30,500 ms with a
                                                // start of 5,000 seeks to 5,030.
                                                val absoluteTimestampSeconds = position / 1000 + recordingTime.startTime
                                                AppLogger.getInstance().debug("MediaSession", "RECORDING seeking to absolute timestamp {}", absoluteTimestampSeconds)
                                                session.player!!.seek(absoluteTimestampSeconds)
                                            }
                                            MediaConstants.MEDIA_TYPE.VOD -> {
                                                AppLogger.getInstance().debug("MediaSession", "VOD seeking to relative offset {}", position)
                                                session.player!!.seek(position / 1000)
                                            }
                                            else -> {}
                                        }
                                    }
                                }
                            }
                            // Covers finished recordings, recordings of a session that is not
                            // paused, VOD, and live content without program content, which the
                            // else branch ignores.
                            false -> {
                                when (session.currentSession!!.mediaType) {
                                    MediaConstants.MEDIA_TYPE.RECORDING -> {
                                        val recording = session.currentSession!!.recording
                                        val recordingTime = RecordingUtils.getRecordingTimeRange(recording)
                                        // Same conversion as the ongoing-recording case: offset in
                                        // whole seconds plus the recording start.
                                        val absoluteTimestampSeconds = position / 1000 + recordingTime.startTime
                                        AppLogger.getInstance().debug("MediaSession", "RECORDING seeking to absolute timestamp {}", absoluteTimestampSeconds)
                                        session.player!!.seek(absoluteTimestampSeconds)
                                    }
                                    MediaConstants.MEDIA_TYPE.VOD -> {
                                        AppLogger.getInstance().debug("MediaSession", "VOD seeking to relative offset {}", position)
                                        // VOD seeks use the relative offset in whole seconds.
                                        session.player!!.seek(position / 1000)
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Converts a millisecond offset into program time by adding the program start; for example,
     * 125,400 with a start of 1,000 gives 1,125. Program content must be present.
     */
    fun toAbsoluteTime(position: Long): Long {
        return position / 1000 + session.currentSession!!.programContent.program.start_time
    }

    /**
     * Takes an absolute timestamp. It clamps the timestamp to the live point, then either seeks
     * inside the seekable window, resumes in place, requests catchup, or falls back to live.
     */
    fun seekToPosition(position: Long) {
        var targetPosition = position
        val livePosition = MediaErrorUtils.getPlaybackPositionOrDefault(session)
        // For example, with live at 5,000 a target of 5,200 becomes 5,000. A target equal to live
        // is also set to live.
        if (targetPosition >= livePosition) {
            AppLogger.getInstance().debug("MediaSession", "tried to seek past the live point, jumping to live")
            // seek back to the live point
            targetPosition = livePosition
        }

        // positions before the start of the seekable window need a resume, a catchup request or a jump to live
        val channel = session.currentSession!!.channelContent!!.channel
        val listener = session.timeshiftTracker
        // The seekable window starts at the later of the channel start and the timeshift offset;
        // for example, 1,000 and 3,000 give 3,000.
        val bufferWindowOffset = Math.max(listener.getChannelStartTime(channel), listener.getTimeshiftOffset(channel))
        if (targetPosition < bufferWindowOffset) {
            // resume in place if the channel allows it
            val channelContent = session.currentSession!!.channelContent
            if (channelContent != null) {
                val channelId = channelContent.channel
                // In-place resume applies only when program data exists and the program allows
                // neither startover nor catchup, and then only if the channel is eligible.
                if (session.currentSession!!.programData != null
                        && channelId != null
                        && !session.currentSession!!.programData.is_startover_enabled
                        && !session.currentSession!!.programData.is_catchup_enabled) {
                    if (PlaybackSessionModel.isEligibleForResume(channelId)) {
                        // Returns early so the catchup and live fallbacks below are skipped.
                        seekAndResume(targetPosition)
                        return
                    }
                }
            }
            if (session.currentSession!!.isCatchupAvailable) {
                val fragment = this.fragment
                // no action while interaction is blocked
                if (fragment != null && (fragment as BlockableFragment).isInteractionBlocked()) return
                // play the catchup program at the offset of the requested timestamp
                val programData = session.currentSession!!.programContent.program
                // The catchup offset is relative to the program start; for example, a target of
                // 4,500 and a start of 4,000 give 500.
                val offsetToSeek = targetPosition - programData.start_time
                AppLogger.getInstance().debug("MediaSession", "Switch to catchup: seek to absolute timestamp {} (current time is {})", targetPosition, TimeUtils.now())
                val uri = Uri.parse(DeepLinkBuilder.buildPlaybackLink(
                    null,
                    programData.id, offsetToSeek, true))
                // Records the current engine state before the catchup URI replaces playback.
                session.playerState = session.player!!.player?.state ?: PlayerState.CLOSED
                // The session's own configuration is used here for every session type, unlike the
                // blackout reloads, which copy it for sessions other than MAIN.
                session.playUri(uri, session.playbackConfiguration)
            } else {
                // otherwise resume at the live point
                seekAndResume(livePosition)
            }
        } else {
            // the position is inside the seekable window
            seekAndResume(targetPosition)
        }
    }

    /**
     * Seeks only when the position differs from the current media time, and publishes the new
     * position to the controllers (the TV controls step their next seek from it), then resumes only
     * if the player is paused. A playing player just seeks.
     */
    fun seekAndResume(position: Long) {
        // The player must exist, because every step below dereferences it with !!.
        AppLogger.getInstance().debug("MediaSession", "current media time {}, requested time {}", session.player!!.mediaTime2, position)
        // only seek when the position changes
        if (position != session.player!!.mediaTime2) {
            AppLogger.getInstance().debug("MediaSession", "seeking to position {}", position)
            session.player!!.seek(position)
            // The state machine is refreshed from the media controller's current state right after
            // the seek, and only when a seek happened.
            session.stateMachine.updatePlaybackState(session.mediaController.playbackState.state)
        }

        if (session.player!!.isPaused()) {
            AppLogger.getInstance().debug("MediaSession", "resuming playback on live player directly")
            session.player!!.run {
                // The same posted action that onPlay uses for VOD and recordings, here applied to
                // the live player.
                mainHandler.post(UiActionRunnable(this, 5))
            }
        }
    }
}
