package startup;

import android.net.Uri;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

import app.media.session3.PlaybackSession;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Starts a session once its playback was prepared (rxsupport.PlaybackPreparer), by kind. Kind 1:
 * app.playback5.InlinePlayerSessionFactory's inline live channel, its only user: completion plays
 * uri with config in the session; a failed preparation is logged and the session stays idle.
 */
public final class SessionStartAction implements Action, Consumer<Throwable> {
    public final PlaybackSession session;
    public final Uri uri;
    public final PlaybackConfiguration config;
    public final int kind;

    public SessionStartAction(PlaybackSession session, Uri uri, PlaybackConfiguration config, int kind) {
        this.session = session;
        this.uri = uri;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) {
            throw new IllegalStateException("No session start of kind " + kind);
        }
        session.playUri(uri, config);
    }

    @Override
    public void accept(Throwable error) {
        AppLogger.getInstance().error("SessionStartAction", "playback of {} not prepared: {}", uri, error);
    }
}
