/*
 * Runnable for BasePlayer playback events chosen by kind. At end of media it marks the player
 * finished, records why the content ended unless an ad is playing, tells every listener, and then
 * stops playback. Listeners are read from the player's shared CopyOnWriteArraySet, so callbacks
 * may unregister themselves safely.
 */
package app.player2;

import app.media.PlaybackListener;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.MediaStats;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

// kind 0 tells the listeners that playback is playing (BasePlayer.handlePlaying), any other kind handles the end of media
public final class EndOfMediaTask implements Runnable {
    public final int kind;
    public final BasePlayer session;

    public EndOfMediaTask(BasePlayer basePlayer, int i) {
        this.kind = i;
        this.session = basePlayer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) this.session.listeners;
                Iterator it = copyOnWriteArraySet.iterator();
                while (it.hasNext()) {
                    ((PlaybackListener) it.next()).onPlaying3();
                }
                return;
            default:
                // finished is set before listeners are notified, so any listener that checks it
                // inside onEndOfMedia2 already sees true.
                this.session.finished = true;
                // The end reason is written only for main content; when an ad ends, both stats
                // objects keep whatever end reason they had.
                if (!this.session.adPlaying) {
                    AppLogger.getInstance().mediaStats.setEndReason(MediaStats.EndReason.END_OF_MEDIA, "content_ended");
                    this.session.sessionStats.setEndReason(MediaStats.EndReason.END_OF_MEDIA, "content_ended");
                }
                CopyOnWriteArraySet copyOnWriteArraySet2 = (CopyOnWriteArraySet) this.session.listeners;
                Iterator it2 = copyOnWriteArraySet2.iterator();
                while (it2.hasNext()) {
                    ((PlaybackListener) it2.next()).onEndOfMedia2();
                }
                AppLogger.getInstance().logTrace("g", "onEndOfMedia() calling stopPlayback()");
                // stopPlayback2 runs only after every listener has received onEndOfMedia2, so they
                // hear that the media ended before the player stops.
                this.session.stopPlayback2();
                return;
        }
    }
}
