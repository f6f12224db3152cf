package rxsupport;

import android.app.Activity;

import app.content2.PlaybackChain;
import app.player2.ContentProgress;
import io.reactivex.rxjava3.core.Completable;
import request.ContentRequest;

/**
 * Runs the checks that must pass before a content plays (app.content2.PlaybackChain: login, DRM
 * gate, home, vending, network, profile and, when asked, parental control); its one user is
 * app.playback5.InlinePlayerSessionFactory, which starts its inline session once they complete.
 */
public final class PlaybackPreparer {

    /**
     * The checks for request's content, in order; the first failing check ends the Completable with
     * its error. autoPlay and requireVerification are PlaybackChain.buildPlaybackChain's.
     */
    public Completable prepare(Activity activity, ContentRequest request, boolean autoPlay, boolean requireVerification) {
        return new PlaybackChain().buildPlaybackChain(activity, new ContentProgress(request.content), autoPlay,
                requireVerification);
    }
}
