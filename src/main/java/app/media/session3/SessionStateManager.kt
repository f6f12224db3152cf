package app.media.session3

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.blackout.BlackoutState
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.util.TimeUtils
import com.symerex.client.connect.core.epg.channel
import app.scheduler.AndroidSchedulers
import app.stats.DispatchRunnable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Manages the playback [State] of a [PlaybackSession] and mirrors it to the media session.
 */
class SessionStateManager(@JvmField val session: PlaybackSession) {

    /**
     * Declared before init, so it is already STOPPED when init publishes the first playback state.
     */
    @JvmField
    var state = State.STOPPED

    /** The state, for Java callers that ask for it (state is a field). */
    fun getState(): State = state

    /** The position in the session in ms, -1 when unknown (see getMediaSessionPosition). */
    fun getPosition(): Long = getMediaSessionPosition()

    /**
     * -1 means no blackout pause is being timed. Otherwise it holds the seconds value from
     * TimeUtils.currentTimeSecs() when the pause was first seen.
     */
    var blackoutStartTime = -1L

    /** The playing session's periodic update (app.stats.DispatchRunnable kind 6), once a second while PLAYING. */
    var updates: Disposable? = null

    init {
        // Publishes STOPPED with only ACTION_PLAY_FROM_URI and resets pendingSeekPosition to -1.
        updateMediaSession(true)
    }

    /**
     * Moves to the given state.
     * @param autoPlay if true, the media session playback state is updated as well.
     */
    fun setState(state: State, autoPlay: Boolean) {
        // Only the main thread may change state; any other thread gets an AssertionError.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw AssertionError("May only set state from main thread")
        }
        // Repeating the current state publishes nothing, even with autoPlay.
        if (this.state == state) {
            return  // nothing has changed
        }
        val oldState = this.state
        val mPlayer2 = session.player
        AppLogger.getInstance()
            .debug(TAG, "set state $oldState -> $state, current player $mPlayer2")
        this.state = state
        // One periodic update runs while PLAYING (a pause stays PLAYING); any other state ends it.
        updates?.dispose()
        if (state == State.PLAYING) {
            val task = PlaybackUpdateTask(session, session.mediaController, session.appContext, session.callbackProxy,
                session.playbackSettings.autoResume, session.playbackConfiguration.timingLogger)
            updates = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
                // The auto-resume setting as it is at each tick: off under the PIN challenge and during a seek.
                task.isShouldResume = session.playbackSettings.autoResume
                DispatchRunnable(task, it).run()
            }
        }

        updateMediaSession(autoPlay)
    }

    fun updateMediaSession(autoPlay: Boolean) {
        if (state == State.PLAYING) {
            if (autoPlay) {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
            }
        } else {
            // Any state other than PLAYING clears the pending seek position, even when autoPlay is
            // false.
            session.pendingSeekPosition = -1
            if (autoPlay) {
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
            }
        }
    }

    /**
     * Player time with a non-positive result clamped to 0. While paused in a blackout, the first
     * call stores the clock and adds nothing. Later calls add the elapsed seconds: paused at 1000,
     * stored 500, now 530 gives 1030.
     */
    fun getPlaybackPosition(): Long {
        val player = session.player ?: return 0
        var mediaTime = player.mediaTime2

        if (player.isPaused()) {
            val inBlackout = session.blackoutController.activeController?.activeState.let { it != null && it !is BlackoutState.Primary }
            if (inBlackout) {
                if (blackoutStartTime == -1L) {
                    AppLogger.getInstance().info(TAG, "Blackout pause detected. Storing system time")
                    blackoutStartTime = TimeUtils.currentTimeSecs()
                }else if (blackoutStartTime > 0) {
                    // Add the time elapsed since the blackout pause started.
                    val elapsedTime = TimeUtils.currentTimeSecs() - blackoutStartTime

                    if (elapsedTime > 0) {
                        val message = "Blackout pause ongoing. Elapsed time during blackout: ${
                            elapsedTime}s"
                        AppLogger.getInstance().info(TAG, message)
                        mediaTime += elapsedTime
                    }
                }
            } else {
                blackoutStartTime = -1L
            }
        } else {
            // Leaving pause or blackout restarts the timing on the next blackout.
            blackoutStartTime = -1L
        }
        // Return 0 if timestamp < 0
        return if (0 < mediaTime) mediaTime else 0
    }

    /**
     * Returns the current position in the session in milliseconds, or -1 if it is unknown.
     */
    fun getMediaSessionPosition(): Long {

        // -1 when there is no player or it plays other content. With no current session, the
        // player's sku is compared against null.
        val currentPosMs = session.player?.takeIf {
            // Only use the player position while it plays the session's current content.
            it.getSkuId() == session.currentSession?.channelContent?.id
        }?.let {
            getPlaybackPosition() * 1000
        } ?: return -1

        val mediaSession = session.currentSession ?: return currentPosMs

        val mediaStartTime: Long
        val startTimeFromLaunch: Boolean

        when (mediaSession.mediaType) {
            MEDIA_TYPE.LIVE -> {
                val programData = mediaSession.programData ?: return -1
                // Program and recording start times are seconds, converted to ms. Player at
                // 3,600,000 ms with a start of 3,000 s gives 600,000 ms.
                mediaStartTime = programData.start_time * 1000
                startTimeFromLaunch = false
            }
            MEDIA_TYPE.RECORDING -> {
                val recording = mediaSession.recording ?: return -1
                mediaStartTime = recording.recording_start_time * 1000
                startTimeFromLaunch = true
            }
            else -> {
                // Just return the player time if we're not concerned with
                // program/recording time (e.g. VOD)
                return currentPosMs
            }
        }

        var sessionPositionTime = currentPosMs - mediaStartTime
        //if the sessionPositionTime is negative (too early to start playing), then adjust time
        if (sessionPositionTime < 0) {
            sessionPositionTime = 0
        }

        val message =
            "player time " + currentPosMs + "ms " + (if (startTimeFromLaunch) "recording" else "program") + " start time " + mediaStartTime + "ms media session time " + sessionPositionTime + "ms"
        AppLogger.getInstance().debug(TAG, message)

        return sessionPositionTime
    }

    fun isBlackoutEnabled(): Boolean = session.run {
        playbackConfiguration?.seekEnabled == true &&
                currentSession?.isPlaybackAllowed == true
    }

    /**
     * Updates the MediaSession/[PlaybackStateCompat] state for the current player state
     * and returns the reported position.
     */
    fun updatePlaybackState(
        state: Int,
        errorCode: Long = 0L,
        errorMessage: String? = null,
        diagnostic: String? = null
    ): Long {
        val position: Long
        val actions: Long

        val currentSession = session.currentSession
        if (currentSession != null) {
            position = getMediaSessionPosition()
            if (this.state != State.STOPPED) {
                val stopActions = PlaybackStateCompat.ACTION_PLAY_FROM_URI or
                        PlaybackStateCompat.ACTION_STOP
                val mediaActions = stopActions or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE

                // Actions are chosen by the media type's declaration position
                val sessionActions = when (currentSession.mediaType.ordinal) {
                    0 -> {
                        if (currentSession.isCatchupAvailable ||
                            currentSession.channelContent?.channel?.timeshiftEnabled == true
                        ) {
                            mediaActions
                        } else {
                            stopActions
                        }
                    }
                    1, 2 -> mediaActions
                    else -> stopActions
                }

                // Seeking is offered only when seek is enabled and the current session allows
                // playback.
                actions = if (isBlackoutEnabled()) {
                    sessionActions or PlaybackStateCompat.ACTION_SEEK_TO
                } else {
                    sessionActions
                }
            } else {
                actions = PlaybackStateCompat.ACTION_PLAY_FROM_URI
            }
        } else {
            position = -1
            actions = PlaybackStateCompat.ACTION_PLAY_FROM_URI
        }

        AppLogger.getInstance().debug(TAG, "$session set media session playback state to ${this.state} time ${position}ms")

        val bundle = Bundle().apply {
            putLong("ERRORCODE", errorCode)//setting custom key/value pairs
            putLong("INITIAL_POSITION_SECS", session.pendingSeekPosition)
            // Uses the manager's state, not the Int parameter. Every state other than STOPPED and
            // PLAYING reads as loading.
            putBoolean("LOADING", this@SessionStateManager.state != State.STOPPED && this@SessionStateManager.state != State.PLAYING) //Set loading indicator in playbackstate

            // If we have playback error, then set property.
            diagnostic?.let {
                putString("DIAGNOSTIC_CODE", it)
            }

            // This state is the Int parameter being published.
            if (state == PlaybackStateCompat.STATE_BUFFERING) {
                session.player?.let {
                    putSerializable("BUFFERING_CAUSE", it.bufferingCause)
                }

            }
        }

        val currentTimeOfUpdateInMillis = SystemClock.elapsedRealtime()

        // A speed of 1 with an elapsedRealtime update time lets controllers extrapolate position.
        // Only the low 32 bits of errorCode survive toInt().
        val stateBuilder = PlaybackStateCompat.Builder()
            .setState(state, position, 1F, currentTimeOfUpdateInMillis)
            .setActions(actions)
            .setErrorMessage(errorCode.toInt(), errorMessage)
            .setExtras(bundle)
            .build()

        val playbackState = stateBuilder.toString()
        AppLogger.getInstance().debug(TAG, "setting playback state $playbackState")

        session.stateBuilder = PlaybackStateCompat.Builder(stateBuilder)
        session.mediaSession.run {
            setPlaybackState(stateBuilder)

            // If we're in any other state than none, stopped or error, the session should be active.
            val active = state != PlaybackStateCompat.STATE_NONE && state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_ERROR
            setActive(active)
        }

        return position
    }

    /**
     * ERROR is published first. setState(STOPPED, false) then changes the state without
     * overwriting that ERROR with STOPPED.
     */
    fun reportError(errorCode: Long, errorMessage: String?, diagnosticCode: String?, retry: Boolean) {
        // Report the error state to the media session.
        val sb = StringBuilder("error occurred during media playback: code ")
        // Hex without a 0x prefix, e.g. 255 becomes "ff".
        sb.append(errorCode.toString(16))
        sb.append(" message = \"").append(errorMessage).append("\"")

        val error = sb.toString()
        AppLogger.getInstance().error(TAG, error)

        if (retry) {
            Crashlytics.logException(Exception(error))
        }

        updatePlaybackState(PlaybackStateCompat.STATE_ERROR, errorCode, errorMessage, diagnosticCode)
        setState(State.STOPPED, false)
    }

    fun handleException(error: Throwable) {
        // Already logged here, so reportError is told not to log again.
        Crashlytics.logException(error)

        // Get appropriate error message
        val message = MediaErrorUtils.getPlaybackErrorMessage(session.activityRef.get(), error)

        // Update with error
        val playbackError = error as? PlaybackException
        // The detailed code is preferred, then the plain code. Anything that is not a
        // PlaybackException reports 0.
        val id = playbackError?.getDetailedErrorCode()?.toLong() ?: playbackError?.getErrorCode()?.toLong() ?: 0L
        val diagnostic = playbackError?.getDiagnosticCode()
        reportError(id, message, diagnostic, false)
    }

    companion object {
        private val TAG = "SessionStateManager"
    }

    /** The live channel of the session keeps a time-shift buffer, so playback can be behind live. */
    fun isTimeShifted(): Boolean = session.currentSession?.channelContent?.channel?.timeshiftEnabled == true
}
