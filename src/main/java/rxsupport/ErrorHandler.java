package rxsupport;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Logs the failure of a playback step, by kind. Kind 4: the TV's restart of playback after the
 * parental key prompt (ParentalKeyHandler).
 */
public final class ErrorHandler implements Consumer<Throwable> {
    public final int kind;

    public ErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        AppLogger.getInstance().error("ParentalKeyHandler", "playback step {} failed: {}", kind, error);
    }
}
