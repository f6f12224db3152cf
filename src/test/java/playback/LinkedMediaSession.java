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
 * (its metadata and playback state) is what the MediaControllers on its token read, as on a device. Robolectric's own
 * shadows keep the two apart (a controller reads only what a test sets on it).
 */
public final class LinkedMediaSession {
    private LinkedMediaSession() { }

    static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    static final Map<MediaSession.Token, PlaybackState> STATES = new HashMap<>();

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
