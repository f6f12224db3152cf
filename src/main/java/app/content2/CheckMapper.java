package app.content2;

import app.drm.PlaybackCheck;

import com.symerex.client.connect.core.media.authorization.PlaybackException;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * Turns the outcome of a check's checkAndResolve into the chain's stage (CaseMapper kind 0): a
 * check that the user resolved completes the stage, one still unresolved fails it with the
 * check's own code.
 */
public final class CheckMapper implements Function<Boolean, CompletableSource> {

    public final PlaybackCheck verification;
    public final int kind;

    public CheckMapper(PlaybackCheck verification, int kind) {
        this.verification = verification;
        this.kind = kind;
    }

    @Override
    public CompletableSource apply(Boolean resolved) {
        if (resolved != null && resolved) {
            return Completable.complete();
        }
        return Completable.error(new PlaybackException(verification.getType()));
    }
}
