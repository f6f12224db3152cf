package rxsupport;

import com.symerex.client.connect.core.util.OptionalResult;

import app.playback5.PlaybackStarter;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * Starts playback once a channel check found a channel that can play, by kind. Kind 2 (the TV's
 * parental key prompt, ParentalKeyHandler): the starter tunes the last watched channel again; when
 * no channel can play nothing starts.
 */
public final class PlaybackStartFunction implements Function<OptionalResult, CompletableSource> {
    public final PlaybackStarter starter;
    public final int kind;

    public PlaybackStartFunction(PlaybackStarter starter, int kind) {
        this.starter = starter;
        this.kind = kind;
    }

    @Override
    public CompletableSource apply(OptionalResult result) {
        if (kind != 2) {
            throw new IllegalStateException("No playback start of kind " + kind);
        }
        if (!(result instanceof OptionalResult.Success)) {
            return Completable.complete();
        }
        return Completable.fromAction(() -> starter.start(false, true));
    }
}
