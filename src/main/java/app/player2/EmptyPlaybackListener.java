/*
 * No-op PlaybackListener that implements every callback with an empty body, so code can register
 * it as a listener that ignores all events or extend it and override only what it needs.
 */
package app.player2;

import app.media.PlaybackListener;
import app.media2.MediaStats;
import app.screenlock.MobiAudioTrack;
import app.garvetix.PlaybackStats;

import java.util.List;

/**
 * Neither final nor abstract, so it can be instantiated directly or subclassed, for example
 * anonymously, to catch a single event.
 */
public class EmptyPlaybackListener implements PlaybackListener {
    @Override // app.media.PlaybackListener
    public void onResume() {
    }

    @Override // app.media.PlaybackListener
    public void onBufferUpdate(long bufferedPosition) {
    }

    @Override // app.media.PlaybackListener
    public void onDataReceived(byte[] data) {
    }

    @Override // app.media.PlaybackListener
    public void onEndOfMedia2() {
    }

    @Override // app.media.PlaybackListener
    public void onMediaInfo(MediaStats mediaStats, PlaybackStats playbackStats) {
    }

    @Override // app.media.PlaybackListener
    public void onPause() {
    }

    @Override // app.media.PlaybackListener
    public void onPositionChanged(long position, long duration) {
    }

    @Override // app.media.PlaybackListener
    public void onPrepared() {
    }

    @Override // app.media.PlaybackListener
    public void onProgress(int percent, long position) {
    }

    @Override // app.media.PlaybackListener
    public void onSessionStarted(PlaybackStats playbackStats) {
    }

    @Override // app.media.PlaybackListener
    public void onTrackListChanged(List<MobiAudioTrack> tracks, MobiAudioTrack selected) {
    }

    @Override // app.media.PlaybackListener
    public void onPlaying3() {
    }

    @Override // app.media.PlaybackListener
    public void onStopped2() {
    }

    @Override // app.media.PlaybackListener
    public void onError(String message, String details, long errorCode) {
    }
}
