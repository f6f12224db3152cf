/*
 * Restarts playback after a dai failure. It first reports an internal media error at the stored
 * position and source, then logs a warning. It then asks the session's own session field to start
 * playback again, passing a new TimingLogger and the stored playWhenReady and forceReload flags.
 */
package app.harmonic;

import io.reactivex.rxjava3.functions.Action;

import android.util.TimingLogger;

import com.symerex.client.connect.core.log.AppLogger;

public final class PlaybackRestartAction implements Action {
    public final HarmonicSession session;
    public final String source;
    public final long position;
    public final boolean playWhenReady;
    public final boolean forceReload;

    public PlaybackRestartAction(HarmonicSession session, String source, long position, boolean playWhenReady, boolean forceReload) {
        this.session = session;
        this.source = source;
        this.position = position;
        this.playWhenReady = playWhenReady;
        this.forceReload = forceReload;
    }

    @Override // Action
    public final void run() {
        // startPlayback is reached only if this error handling returns normally.
        this.session.onMediaInternalError2(this.position, this.source);
        AppLogger.getInstance().logWarning("k", "Restarting playback due to dai failure.");
        this.session.session.startPlayback(new TimingLogger("PlaybackRestartTime", "Playback restart"), this.playWhenReady, this.forceReload, null);
    }
}
