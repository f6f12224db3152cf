package app.dispatch;

import app.playback5.PlaybackHelper;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * An error callback whose work is chosen by kind (the shrunk build merged several into one class).
 * Kind 15 (PlaybackHelper.restartPlayback): a restart that failed (with fallback off, a code 14
 * failure too) is shown to the user by the helper's error dialog.
 */
public final class DispatchingErrorCallback implements Consumer<Throwable> {
    public final Object target;
    public final int kind;

    public DispatchingErrorCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        switch (kind) {
            case 15:
                ((PlaybackHelper) target).showError(String.valueOf(error.getMessage()), error);
                return;
            default:
                throw new IllegalStateException("No error callback of kind " + kind);
        }
    }
}
