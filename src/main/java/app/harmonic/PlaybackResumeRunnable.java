/*
 * Reports an internal media error at the stored position and source, refreshes the logger's stream
 * info from the player's params and tracker, then dispatches an event with that same source and
 * position. Unlike PlaybackRestartAction, it starts no new playback.
 */
package app.harmonic;

import com.symerex.client.connect.core.log.AppLogger;

import app.player2.BasePlayer;

public final class PlaybackResumeRunnable implements Runnable {
    public final HarmonicSession session;
    public final String source;
    public final long position;

    public PlaybackResumeRunnable(HarmonicSession session, String source, long position) {
        this.session = session;
        this.source = source;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BasePlayer player = this.session;
        String source = this.source;
        long position = this.position;
        player.onMediaInternalError2(position, source);
        AppLogger.getInstance().streamInfo.update(player.playbackParams, player.playbackTracker);
        player.dispatchEvent(source, null, position);
    }
}
