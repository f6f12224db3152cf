package app.media;

import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import android.widget.FrameLayout;
import app.media.session3.BlockableFragment;
import app.media.session3.SessionHandleImpl;
import app.playback.PlaybackSessionModel;

import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

/**
 * The app-wide handle on the player session now on screen: its media controller, what it plays
 * and the user's experience model (what to resume after leaving the player).
 */
public final class PlaybackSession {

    public static final PlaybackSession instance = new PlaybackSession();

    private volatile app.media.session3.PlaybackSession session;

    public UserExperienceModel experienceModel = new UserExperienceModel();

    private PlaybackSession() {
    }

    public static PlaybackSession getInstance() {
        return instance;
    }

    /** The player session on screen, null while none exists. */
    public app.media.session3.PlaybackSession getSession() {
        return session;
    }

    public void setSession(app.media.session3.PlaybackSession session) {
        this.session = session;
    }

    public MediaControllerCompat getMediaController() {
        app.media.session3.PlaybackSession current = session;
        return current == null ? null : current.mediaController;
    }

    /** The player of the session on screen, null while none exists. */
    public app.player2.BasePlayer getPlayer() {
        app.media.session3.PlaybackSession current = session;
        return current == null ? null : current.player;
    }

    /** What the session plays now, null while nothing plays. */
    public PlaybackSessionModel getPlayerState() {
        app.media.session3.PlaybackSession current = session;
        return current == null ? null : current.getCurrentSession();
    }

    public PlaybackSessionModel getCurrentMedia() {
        return getPlayerState();
    }

    public PlaybackConfiguration getConfig() {
        app.media.session3.PlaybackSession current = session;
        return current == null ? null : current.getPlaybackConfiguration();
    }

    /**
     * Records in the experience model what plays now: live mode and its channel while live TV
     * plays, and with {@code savePosition} the current position (live: the time it plays).
     */
    public void updateExperience(boolean savePosition) {
        PlaybackSessionModel state = getPlayerState();
        UserExperienceModel model = experienceModel;
        if (state == null || model == null) {
            return;
        }
        if (state.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            model.mode = UserExperienceModel.Mode.LIVE_MODE;
            model.channelData = state.channelContent;
        } else {
            model.mode = null;
        }
        MediaControllerCompat controller = getMediaController();
        PlaybackStateCompat playback = controller == null ? null : controller.getPlaybackState();
        if (savePosition && playback != null) {
            // live: the time it plays (ms), at which the TV's resume looks the channel's program up
            model.positionMs = model.mode == UserExperienceModel.Mode.LIVE_MODE
                    ? getSession().stateMachine.getPlaybackPosition() * 1000L : playback.getPosition();
        }
    }

    /**
     * Creates the main player session of a screen in {@code container} and makes it the session on
     * screen; {@code listener} (the screen's fragment) hears its events.
     */
    public SessionHandleImpl createSession(Activity activity, FrameLayout container, String tag, BlockableFragment listener) {
        app.media.session3.PlaybackSession created =
                new app.media.session3.PlaybackSession(activity, container, tag, MediaSessionType.MAIN, listener);
        this.session = created;
        return new SessionHandleImpl(created);
    }

    /** The player session on screen (getSession), under the name the controls' hide timer reads. */
    public app.media.session3.PlaybackSession getCurrentSession() {
        return session;
    }

    /**
     * Whether another screen holds the on-screen playback (its session may not resume on its own,
     * e.g. under the PIN challenge); false while no session exists. The TV start-over snack bar
     * (app.playback4.PlaybackHandler kind 3, its only user) stays hidden then.
     */
    public boolean isActive() {
        app.media.session3.PlaybackSession current = session;
        return current != null && !current.getPlaybackSettings().getAutoResume();
    }

    /**
     * Whether the on-screen session is between states (session3 PlaybackSession.isBusy); false while
     * no session exists (app.playback4.PlaybackHandler kind 3, its only user).
     */
    public boolean isBusy() {
        app.media.session3.PlaybackSession current = session;
        return current != null && current.isBusy();
    }
}
