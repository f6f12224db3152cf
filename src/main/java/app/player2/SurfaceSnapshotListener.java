/*
 * Layout listener that copies the player's blackout overlay onto a Surface through a locked
 * canvas, then stops listening, so the surface shows the overlay's pixels.
 */
package app.player2;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.View;

// draws the blackout overlay onto the surface once it has been laid out
public final class SurfaceSnapshotListener implements View.OnLayoutChangeListener {
    public final BasePlayer session;
    public final Surface surface;

    public SurfaceSnapshotListener(BasePlayer basePlayer, Surface surface) {
        this.session = basePlayer;
        this.surface = surface;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout changes of any other view are ignored, and the listener stays attached for them.
        if (view == this.session.blackoutOverlay) {
            Canvas canvas = this.surface.lockCanvas(null);
            // The listener is removed before drawing, so a later layout pass does not draw again.
            // The canvas is posted only after the overlay has drawn into it.
            this.session.blackoutOverlay.removeOnLayoutChangeListener(this);
            this.session.blackoutOverlay.draw(canvas);
            this.surface.unlockCanvasAndPost(canvas);
        }
    }
}
