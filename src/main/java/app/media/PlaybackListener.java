package app.media;

import app.garvetix.PlaybackStats;
import app.media2.MediaStats;
import app.screenlock.MobiAudioTrack;

import java.util.List;

/**
 * Told by a player what happens to its playback: preparation, start, pause and resume, position
 * and buffer progress, track changes, statistics and the end of the media.
 */
public interface PlaybackListener {

    void onPrepared();

    void onSessionStarted(PlaybackStats playbackStats);

    void onResume();

    void onPause();

    /** @param position the playback position, @param duration the media's length (ms) */
    void onPositionChanged(long position, long duration);

    void onProgress(int percent, long position);

    void onBufferUpdate(long bufferedPosition);

    void onDataReceived(byte[] data);

    void onTrackListChanged(List<MobiAudioTrack> tracks, MobiAudioTrack selected);

    void onMediaInfo(MediaStats mediaStats, PlaybackStats playbackStats);

    void onEndOfMedia2();

    /** Playback has (re)started playing after start, buffering or pause. */
    void onPlaying3();

    /** Playback stopped: the player was stopped or released. */
    void onStopped2();

    /** Playback failed: the player's error message, its details and the media error code. */
    void onError(String message, String details, long errorCode);

    /** An engine event (bitrate switch, buffering, error) of the given type, with its value. */
    default void onEvent(String type, String key, long value) {
    }

    /** The player was torn down after a stop; it drops its listeners right after. */
    default void onPlayerCleaned() {
    }
}
