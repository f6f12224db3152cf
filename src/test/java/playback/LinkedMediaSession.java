package playback;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Stands in for Android's media session service, which Robolectric does not run: what a MediaSession publishes
 * (its metadata and playback state) is what the MediaControllers on its token read, and what a controller's transport
 * controls send (play, pause, seek, stop, a custom action) reaches the session's callback on its handler, as on a device. Robolectric's own
 * shadows keep the two apart (a controller reads only what a test sets on it, its commands go nowhere).
 */
public final class LinkedMediaSession {
    private LinkedMediaSession() { }

    static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    static final Map<MediaSession.Token, PlaybackState> STATES = new HashMap<>();
    static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();
    static final Map<MediaSession.Token, android.os.Handler> HANDLERS = new HashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession real;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            METADATA.put(real.getSessionToken(), metadata);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            STATES.put(real.getSessionToken(), state);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, android.os.Handler handler) {
            CALLBACKS.put(real.getSessionToken(), callback);
            HANDLERS.put(real.getSessionToken(), handler != null ? handler : new android.os.Handler(android.os.Looper.getMainLooper()));
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject private MediaController.TransportControls real;

        private void send(java.util.function.Consumer<MediaSession.Callback> command) {
            MediaSession.Token token = ((MediaController) org.robolectric.util.ReflectionHelpers.getField(real, "this$0")).getSessionToken();
            MediaSession.Callback callback = CALLBACKS.get(token);
            if (callback != null) HANDLERS.get(token).post(() -> command.accept(callback));
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void seekTo(long position) {
            send(c -> c.onSeekTo(position));
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void sendCustomAction(String action, android.os.Bundle args) {
            send(c -> c.onCustomAction(action, args));
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject private MediaController real;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            MediaMetadata published = METADATA.get(real.getSessionToken());
            return published != null ? published : super.getMetadata();
        }

        @Implementation
        @Override
        protected PlaybackState getPlaybackState() {
            PlaybackState published = STATES.get(real.getSessionToken());
            return published != null ? published : super.getPlaybackState();
        }
    }
}
