/*
 * Runnable bound to a BasePlayer that either tells its listeners a pause happened or performs the
 * pause. Performing it counts the pause in the global, player and session stats (except during
 * ads) and asks the engine Player to pause. Engine errors go to the player's onMediaError instead
 * of leaving run.
 */
package app.player2;

import app.media.PlaybackListener;
import engine.Player;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.mediaengine.MediaException;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

// kind 0 notifies the listeners of a pause, any other kind pauses the player
public final class PausePlaybackTask implements Runnable {
    public final int kind;
    public final BasePlayer session;

    public PausePlaybackTask(BasePlayer basePlayer, int i) {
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
                    ((PlaybackListener) it.next()).onPause();
                }
                return;
            default:
                // Pauses are counted in three places: the global logger's stats, this player's
                // media stats and its session stats. Ad pauses are excluded, so only content
                // pauses are counted.
                if (!this.session.adPlaying) {
                    AppLogger.getInstance().mediaStats.updateCount("pause");
                    this.session.mediaStats.updateCount("pause");
                    this.session.sessionStats.updateCount("pause");
                }
                AppLogger.getInstance().logTrace("g", "pausePlayback()");
                Player control = this.session.player;
                // The counters are updated even when no engine player exists yet; in that case
                // nothing is paused.
                if (control != null) {
                    try {
                        // pause() does not declare MediaException, but may still throw it
                        if (false) {
                            throw (MediaException) null;
                        }
                        control.pause();
                        return;
                    } catch (MediaException e) {
                        this.session.onMediaError(e.getMessage(), e.getDetails(), e.getErrorCode());
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
