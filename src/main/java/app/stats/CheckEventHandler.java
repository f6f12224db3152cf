package app.stats;

import app.drm.PlaybackCheck;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Action;

/**
 * Runs when one stage of the playback chain completes (PlaybackChain.toCompletable, kind 2): logs
 * that the check passed, under the check's class name, as CallbackDispatcher2 kind 3 logs its
 * failure and SessionRunnable kind 0 the parental check's success.
 */
public final class CheckEventHandler implements Action {

    public final PlaybackCheck verification;
    public final int kind;

    public CheckEventHandler(PlaybackCheck verification, int kind) {
        this.verification = verification;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppLogger.getInstance().debug("d", verification.getClass().getSimpleName() + " completed successfully.");
    }
}
