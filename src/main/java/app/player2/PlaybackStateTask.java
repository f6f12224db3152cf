/*
 * Action that ends the BasePlayer's session, passing endSession the forward flag given at
 * construction.
 */
package app.player2;

import app.task.Action;

public final class PlaybackStateTask implements Action {
    public final boolean forward;
    public final BasePlayer session;

    public PlaybackStateTask(BasePlayer basePlayer, boolean z) {
        this.session = basePlayer;
        this.forward = z;
    }

    @Override // app.task.Action
    public final void run() {
        this.session.endSession(this.forward);
    }
}
