/*
 * Runnable that tells every listener of a BasePlayer the playback position and duration captured
 * when the task was built.
 */
package app.player2;

import app.media.PlaybackListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PositionNotifyTask implements Runnable {
    public final long duration;
    public final BasePlayer session;
    public final long time;

    public PositionNotifyTask(BasePlayer session, long time, long duration) {
        this.session = session;
        this.time = time;
        this.duration = duration;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Every listener gets the same captured time and duration, not the player's position at
        // the moment the task runs.
        CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) this.session.listeners;
        Iterator it = copyOnWriteArraySet.iterator();
        while (it.hasNext()) {
            ((PlaybackListener) it.next()).onPositionChanged(this.time, this.duration);
        }
    }
}
