package app.actions;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Action;

/**
 * The end of a playback step, by kind. Kind 1: CatchupResultMapper's own load of a catch-up row
 * (a channel whose batch brought no programs) finished; it is logged. Kind 29:
 * PlaybackHelper.restartPlayback's restart of the current channel went through; it is logged.
 */
public final class CompletionAction implements Action {
    public final int kind;

    public CompletionAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                AppLogger.getInstance().debug("CatchupLoader", "loaded the catch-up row of a channel with no programs in its batch");
                return;
            case 29:
                AppLogger.getInstance().debug("PlaybackHelper", "restarted the current channel");
                return;
            default:
                throw new IllegalStateException("No completion action of kind " + kind);
        }
    }
}
