package player

import app.garvetix.PlaybackStats
import app.media.session3.PlaybackSession
import app.media2.MediaStats as MediaStats2
import app.screenlock.MobiAudioTrack
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import playlist.PlaylistModel
import stats.SubscriptionType
import streams.PlayableStream

/**
 * The player session's events under the names the phone's playback screen listens by.
 */
object PlayerSession {

    /**
     * A session listener ([PlaybackSession.SessionCallback]) that hands each session event to the
     * phone screen's callback of the same meaning, as session3's PlayerStatusCallback and the live
     * update task send them: program updates to [onUpdateMetadata], the first playing
     * ([onCatchupCompleted]) to [onPlaybackReady] and, once the session shows it playing (the
     * screen's pause acts only then), to [onLiveProgramChanged] as the screen's first program (its
     * parental check), a live program's update
     * ([onPlaybackStarted]) to [onLiveProgramChanged], the end of the media ([onPrepared]) to [onPlaybackCompleted], track
     * changes to [onStreamsUpdated], metadata bytes to [onMediaStatsUpdate], buffering to
     * [onBufferUpdate], errors to [onPlaybackInterrupted], positions to [onPlaybackPositionUpdate]
     * and the stop ([onCompleted]) to [onStopped].
     */
    abstract class Callback : PlaybackSession.SessionCallback {
        abstract fun onUpdateMetadata(content: Channel, mediaSessionType: MediaSessionType, isUIUpdate: Boolean)
        abstract fun onPlaybackReady()
        abstract fun onPlaybackRestarted()
        abstract fun onLiveProgramChanged()
        abstract fun onPlaybackCompleted()
        abstract fun onStreamsUpdated(playableStreams: List<PlayableStream>, selectedStream: PlayableStream)
        abstract fun onSubscriptionTypeChanged(subscriptionType: SubscriptionType)
        abstract fun onMediaStatsUpdate(data: ByteArray)
        abstract fun onBufferUpdate(position: Long, bufferPosition: Long)
        abstract fun onPlaybackInterrupted()
        abstract fun onPlaylistModelUpdated(plModel: PlaylistModel, subscriptionType: SubscriptionType)
        abstract fun onPlaybackPositionUpdate(position: Long)
        abstract override fun onStopped()

        override fun onProgramUpdated(program: Channel, actionSource: MediaSessionType, switchToFullScreenMode: Boolean) =
            onUpdateMetadata(program, actionSource, switchToFullScreenMode)

        override fun onTracksChanged(audioTracks: List<MobiAudioTrack>, selectedTrack: MobiAudioTrack) =
            onStreamsUpdated(audioTracks, selectedTrack)

        override fun onPositionChanged(currentPosition: Long) = onPlaybackPositionUpdate(currentPosition)

        override fun onCatchupCompleted() {
            onPlaybackReady()
            android.os.Handler(android.os.Looper.getMainLooper()).post { onLiveProgramChanged() }
        }

        override fun onRelease() {}

        override fun onPrepared() = onPlaybackCompleted()

        override fun onBuffering(percent: Int, position: Long) = onBufferUpdate(position, percent.toLong())

        override fun onProgress(duration: Long, position: Long) {}

        override fun onError(errorMsg: PlaybackStats) = onPlaybackInterrupted()

        override fun onMetadata(data: ByteArray) = onMediaStatsUpdate(data)

        override fun onSeekCompleted(stats1: MediaStats2, stats2: PlaybackStats) {}

        override fun onPlaybackStarted() = onLiveProgramChanged()

        override fun onCompleted() = onStopped()
    }
}
