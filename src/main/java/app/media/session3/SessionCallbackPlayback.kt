package app.media.session3

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import app.garvetix.PlaybackStats
import app.media2.MediaStats as MediaStats2
import app.screenlock.MobiAudioTrack
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaSessionType

/**
 * The session's own entry in its callbacks (always the first). When the player reaches the end of
 * the media (PlayerStatusCallback reports it as onPrepared) after the screen's pre-playback checks
 * passed for this playback ([checkCompleted], set by playback4.PlaybackHandler), it stops the
 * session through its own controller, so the screens see STOPPED and may play the next item.
 */
class SessionCallbackPlayback(
    val context: Context,
    val session: PlaybackSession,
    val controller: MediaControllerCompat,
    val listener: PlaybackSession.SessionCallback
) : PlaybackSession.SessionCallback {

    /** The pre-playback checks of the playback now starting passed. */
    var checkCompleted = false

    override fun onPrepared() {
        if (!checkCompleted) return
        checkCompleted = false
        AppLogger.getInstance().debug(TAG, "end of media, stopping session {}", session)
        controller.transportControls.stop()
    }

    override fun onProgramUpdated(program: Channel, actionSource: MediaSessionType, switchToFullScreenMode: Boolean) {}
    override fun onTracksChanged(audioTracks: List<MobiAudioTrack>, selectedTrack: MobiAudioTrack) {}
    override fun onPositionChanged(currentPosition: Long) {}
    override fun onCatchupCompleted() {}
    override fun onRelease() {}
    override fun onStopped() {}
    override fun onBuffering(percent: Int, position: Long) {}
    override fun onProgress(duration: Long, position: Long) {}
    override fun onError(errorMsg: PlaybackStats) {}
    override fun onMetadata(data: ByteArray) {}
    override fun onSeekCompleted(stats1: MediaStats2, stats2: PlaybackStats) {}
    override fun onPlaybackStarted() {}
    override fun onCompleted() {}

    companion object {
        private const val TAG = "SessionCallbackPlayback"
    }
}
