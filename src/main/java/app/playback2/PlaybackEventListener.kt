/*
 * Receives playback session callbacks on behalf of a controls presenter. Only a program update has
 * an effect: it asks the presenter to refresh its state. Every other callback is an empty body, so
 * progress, buffering, errors, track changes, seeks and completion do not reach the presenter
 * through this listener.
 */
package app.playback2

import app.media2.MediaStats as MediaStats2
import app.screenlock.MobiAudioTrack
import app.garvetix.PlaybackStats
import app.media.session3.PlaybackSession
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.constants.MediaSessionType

class PlaybackEventListener(private val controls: PlaybackControlsPresenter) : PlaybackSession.SessionCallback {

    /**
     * Progress ticks cause no control update here; the presenter only refreshes when a program
     * update arrives.
     */
    override fun onProgress(diff: Long, position: Long) {
        // no-op
    }

    /**
     * The channel, session type and readiness flag are not passed on; refreshState takes no
     * arguments and is invoked for every program update.
     */
    override fun onProgramUpdated(channel: Channel, type: MediaSessionType, isReadyForPlayback: Boolean) = controls.refreshState()

    override fun onCompleted() {
        // no-op
    }

    override fun onBuffering(percent: Int, position: Long) {
        // no-op
    }

    override fun onRelease() {
        // no-op
    }

    override fun onTracksChanged(audioTracks: List<MobiAudioTrack>, currentAudioTrack: MobiAudioTrack) {
        // no-op
    }

    override fun onPrepared() {
        // no-op
    }

    override fun onPlaybackStarted() {
        // no-op
    }

    override fun onError(stats: PlaybackStats) {
        // no-op
    }

    override fun onStopped() {
        // no-op
    }

    override fun onSeekCompleted(seekStats: MediaStats2, playbackStats: PlaybackStats) {
        // no-op
    }

    override fun onMetadata(data: ByteArray) {
        // no-op
    }

    override fun onPositionChanged(position: Long) {
        // no-op
    }

    override fun onCatchupCompleted() {
        // no-op
    }

}
