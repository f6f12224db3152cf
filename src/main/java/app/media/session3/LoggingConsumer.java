package app.media.session3;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The error end of the TV channel tuner's start sequences (PlaybackHelper): kind 1 logs a failed
 * playback start or restart. The failure was already handled (alert, retry) on the way down; this
 * only keeps it from reaching RxJava's undeliverable-error handler.
 */
public final class LoggingConsumer implements Consumer<Throwable> {
    public final int kind;

    public LoggingConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        AppLogger.getInstance().error("PlaybackHelper", "playback start failed (kind {}): {}", kind, error);
    }
}
