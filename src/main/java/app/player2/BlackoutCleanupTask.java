/*
 * Runnable that acts on the BasePlayer it was built with, using the kind code fixed at
 * construction. It works directly on the player's shared fields: it iterates the listeners set, or
 * reads the source view and clears the blackoutOverlay reference.
 */
package app.player2;

import app.media.PlaybackListener;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;
import com.symerex.client.mediaengine.VideoView;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

// kind 0 notifies the listeners of a resume, any other kind removes the blackout overlay
public final class BlackoutCleanupTask implements Runnable {
    public final int kind;
    public final BasePlayer session;

    public BlackoutCleanupTask(BasePlayer basePlayer, int i) {
        this.kind = i;
        this.session = basePlayer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoView videoView;
        switch (this.kind) {
            case 0:
                // The listeners field is cast to CopyOnWriteArraySet, so the loop walks a
                // snapshot, and a listener that unregisters inside onResume does not break
                // iteration.
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) this.session.listeners;
                Iterator it = copyOnWriteArraySet.iterator();
                while (it.hasNext()) {
                    ((PlaybackListener) it.next()).onResume();
                }
                return;
            default:
                Object obj = this.session.playerSource.view;
                // Only a VideoView can hold the overlay here; with any other view, or none,
                // videoView stays null and nothing is removed.
                if (obj instanceof VideoView) {
                    videoView = (VideoView) obj;
                } else {
                    videoView = null;
                }
                BlackoutOverlayView blackoutOverlayView = this.session.blackoutOverlay;
                // Nothing happens unless both the overlay and the view exist. Because the
                // reference is nulled after removal, a second run finds no overlay and returns
                // quietly.
                if (blackoutOverlayView != null && videoView != null) {
                    videoView.removeView(blackoutOverlayView);
                    this.session.blackoutOverlay = null;
                    AppLogger.getInstance().logDebug("g", "blackout view is cleaned");
                    return;
                }
                return;
        }
    }
}
