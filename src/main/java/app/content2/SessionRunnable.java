/*
 * An RxJava Action whose kind selects one completion step: kinds 0, 2 and 3 write a debug log
 * line, kind 1 clears StatsListener.running, and any other kind does nothing.
 */
package app.content2;

import app.alerts.StatsListener;
import io.reactivex.rxjava3.functions.Action;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.parental.ParentalControl;

public final class SessionRunnable implements Action {

    public final int kind;

    public SessionRunnable(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores the ParentalControl and acts as kind 0, the completion log that
     * PlaybackChain.checkParentalControl attaches with doOnComplete.
     */
    public SessionRunnable(ParentalControl parentalControl) {
        this.kind = 0;
    }

    private void noop() {
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AppLogger.getInstance().debug("d", ParentalControl.class.getSimpleName().concat(" completed successfully."));
                return;
            case 1:
                StatsListener.running = false;
                return;
            case 2:
                AppLogger.getInstance().debug("MediaSessionFactory", "stopAllSessions");
                return;
            case 3:
                AppLogger.getInstance().debug("t", "Updated playback session model with catchup recording.");
                return;
            default:
                return;
        }
    }
}
