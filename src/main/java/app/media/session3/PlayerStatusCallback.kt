/*
 * Turns player engine callbacks into updates of a PlaybackSession's state machine and media
 * session, and passes most events on to an optional SessionCallback, often under a different
 * method name. The buffering flag is set by onResume and cleared by onStopped2. onPlaying3 reads
 * it when playback is starting, to store the first playback position and, for live content, the
 * timeshift tracker's channel and start time. onStopped2 releases the player and current session
 * unless the state machine is restarting playback.
 */
package app.media.session3

import android.content.Context
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media2.MediaStats as MediaStats2
import app.player2.EmptyPlaybackListener
import app.player2.PausePlaybackTask
import app.screenlock.MobiAudioTrack
import app.garvetix.PlaybackStats
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.mediaengine.PlayerState
import com.symerex.visualseek.MobiVisualSeekProvider
import com.symerex.client.connect.core.epg.channel
import com.symerex.client.connect.core.epg.Channel

class PlayerStatusCallback(
    val context: Context,
    val session: PlaybackSession,
    val listener: PlaybackSession.SessionCallback?
) : EmptyPlaybackListener() {

    /**
     * Only onResume sets this and only onStopped2 clears it, so it stays true across plays until a
     * stop.
     */
    var buffering: Boolean = false

    override fun onProgress(mediaType: Int, progress: Long) {
        listener?.onBuffering(mediaType, progress)
    }

    override fun onMediaInfo(
        mediaStats: MediaStats2,
        garvetixStats: PlaybackStats
    ) {
        listener?.onSeekCompleted(mediaStats, garvetixStats)
    }

    override fun onPrepared() {
        AppLogger.getInstance().debug(TAG, "onPaused")

        // This changes only the media session's playback state, so the state machine keeps
        // State.PLAYING while the reported state is paused.
        if (session.stateMachine.state == State.PLAYING)
            session.stateMachine.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
    }

    override fun onResume() {
        try {
            // A new controller is built on the session token for each call. A missing playback
            // state or any other failure ends in the catch below, and no buffering state is set.
            val state = MediaControllerCompat(context, session.mediaSession.sessionToken).playbackState.state
            if (state != PlaybackStateCompat.STATE_PAUSED) {
                AppLogger.getInstance().debug(TAG, "onBuffering Start")
                SystemClock.elapsedRealtime()
                session.stateMachine.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
                buffering = true
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(TAG, "onBufferingStart(): {}", e.message)
        }
    }

    override fun onPause() {
        AppLogger.getInstance().debug(TAG, "onBuffering end")
    }

    override fun onEndOfMedia2() {
        AppLogger.getInstance().debug(TAG, "onEndOfMedia()")
        listener?.onPrepared()
    }

    override fun onError(
        errorMsg: String?,
        stackTrace: String?,
        errorCode: Long
    ) {
        AppLogger.getInstance().debug(
            TAG, "onError ({}, 0x{})",
            errorMsg, java.lang.Long.toHexString(errorCode)
        )
        // With retry true, this also logs to Crashlytics, reports STATE_ERROR, then moves the
        // state machine to STOPPED without a second media session update.
        session.stateMachine.reportError(errorCode, errorMsg, stackTrace, true)
    }

    override fun onPlaying3() {

        val stateMachine = session.stateMachine
        AppLogger.getInstance().debug(TAG, "onPlaying state == {}", stateMachine.state)
        try {
            // blackoutController is dereferenced only when paused and not on Fire TV. If it is null
            // there, the catch below skips everything else, including setState(PLAYING).
            if (session.playerState === PlayerState.PAUSED &&
                !AppManager.isFireTV &&
                !session.blackoutController!!.isProgramBlackedOut()
            ) {
                // If we're in this onPlaying callback, we should have exited paused state.
                val player = session.player!!
                // The task runs later on the player's handler, after this callback returns;
                // playerState is already PLAY by then, so a repeated callback posts no second
                // task.
                player.mainHandler.post(PausePlaybackTask(player, 1))
                session.playerState = PlayerState.PLAY
            }

            if (stateMachine.state == State.STARTING_PLAYBACK) {
                if (buffering) {
                    val initialPosition = session.player!!.mediaTime2
                    // updatePlaybackState sends this as the INITIAL_POSITION_SECS extra, and
                    // updateMediaSession resets it to -1 in any state but PLAYING.
                    session.pendingSeekPosition = initialPosition
                    val currentSession = session.currentSession!!
                    if (currentSession.mediaType == MEDIA_TYPE.LIVE) {
                        //We are dealing with timeshift position while launching live channel.
                        //While user launches channel first time or switches to different channel,
                        //Record the initial playback position.

                        val channel = currentSession.channelContent!!.channel
                        val timeshiftTracker = session.timeshiftTracker

                        // Launching channel A at 1200 records (A, 1200), and relaunching A at 1500
                        // keeps 1200. Switching to B at 300 records (B, 300).
                        if (timeshiftTracker.channel == null || timeshiftTracker.channel != channel)  //Channel offset/timetracker not recorded before
                        {
                            timeshiftTracker.channel = channel
                            timeshiftTracker.startTime = initialPosition
                        }
                    }
                    AppLogger.getInstance().debug(TAG, "initial playback position {}", session.pendingSeekPosition)
                }

                // This is called on every start, whether or not the buffering flag is set.
                listener?.onCatchupCompleted()
            } else if( stateMachine.state == State.PLAYING ){
                 if (buffering) {
                     SystemClock.elapsedRealtime()
                }

                val pbState = MediaControllerCompat(context, session.mediaSession.sessionToken).playbackState.state
                // This local value shadows the field: it is true when the media session reports
                // buffering or paused, which the next lines turn back into STATE_PLAYING.
                val buffering = pbState == PlaybackStateCompat.STATE_BUFFERING || pbState == PlaybackStateCompat.STATE_PAUSED
                if (buffering) {
                    AppLogger.getInstance().debug(TAG, "onPlaying: player is resuming from pause/buffering state")
                    stateMachine.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                }
            }
            // From STARTING_PLAYBACK this starts the once-a-second update and reports
            // STATE_PLAYING. When already PLAYING, setState returns at once. Off the main thread
            // it throws AssertionError, which the Exception catch does not stop.
            stateMachine.setState(State.PLAYING, true)

        } catch (e: Exception) {
            AppLogger.getInstance().error(TAG, "onPlaying(): {}", e.message)
        }
    }

    override fun onSessionStarted(session: PlaybackStats) {
        // The stats argument shadows the session field inside this method.
        listener?.onError(session)
    }

    override fun onTrackListChanged(
        tracks: List<MobiAudioTrack>,
        initialTrack: MobiAudioTrack
    ) {
        listener?.onTracksChanged(tracks, initialTrack)
    }

    override fun onPositionChanged(timeSecs: Long, durationSecs: Long) {
        listener?.onProgress(timeSecs, durationSecs)
    }

    override fun onBufferUpdate(timeSecs: Long) {
        listener?.onPositionChanged(timeSecs)
    }

    override fun onDataReceived(data: ByteArray) {
        listener?.onMetadata(data)
    }

    override fun onStopped2() {
        AppLogger.getInstance().debug(TAG, "onStopped() {}, set mPlayer null if state is not RESTARTING_PLAYBACK", session.stateMachine.state)
        buffering = false
        val stateMachine = session.stateMachine
        // The player and current session are cleared before setState, so the STATE_STOPPED report
        // has position -1 and only ACTION_PLAY_FROM_URI. During RESTARTING_PLAYBACK all of this is
        // skipped, and only the flag reset and onCompleted run.
        if (stateMachine.state != State.RESTARTING_PLAYBACK) {
            session.player = null
            session.currentSession = null
            stateMachine.setState(State.STOPPED, true)
            MobiVisualSeekProvider.getInstance().release(session.mediaSession.sessionToken)
        }
        // The listener is told of completion whether or not the session was torn down.
        listener?.onCompleted()
    }
    companion object {
        private val TAG = "PlayerStatusCallback"
    }

    /** Where playback of [channel] started when it was launched (seconds), or -1 when another channel was. */
    fun getChannelBufferTime(channel: Channel?): Long = session.timeshiftTracker.getChannelStartTime(channel)
}
