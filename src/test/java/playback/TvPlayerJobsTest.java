package playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import app.deeplink2.DeepLinkBuilder;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvControllerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** P10's TV player through the app's own code, with the real Application on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class TvPlayerJobsTest {

    @After
    public void tearDown() {
        System.clearProperty("stubserver.data");
        SignedInApp.stop();
    }

    /** The signed-in app with its media, and the recording store loaded as the login sequence's InitializeRecordingManager does (the post-roll looks for the next episode there). */
    private static void startWithRecordings() throws Exception {
        Application application = SignedInApp.start();
        SignedInApp.initMedia(application);
        new InitializeRecordingManager(RecordingManager.INSTANCE, AppManager.dependencies.getAuthController(),
                AppManager.dependencies.getProfileManager(), AppManager.dependencies.refreshPolicyHandlerProvider.get(),
                AppPreferences.getInstance(), application).execute();
    }

    @Test
    public void anOnDemandEpisodePlaysToItsEndInTheTvPlayerAndThePostRollIsPrepared() throws Exception {
        startWithRecordings();
        Robolectric.buildActivity(TVMainActivity.class).setup();
        // the TV main screen's background player made the session on screen
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();

        List<String> played = playedWhilePlaying(session);
        session.playUri(Uri.parse(DeepLinkBuilder.buildPlaybackLink(MediaConstants.MEDIA_TYPE.VOD, "v-501", 0, false)), null);
        // ExoPlayer's clock is the looper's: time moves on while the stand-in serves the title's HLS media
        for (int i = 0; i < 400 && !(!played.isEmpty() && session.stateMachine.getState() == State.STOPPED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(List.of("VodPlayer VOD"), played);
        assertEquals(State.STOPPED, session.stateMachine.getState());
        assertEquals("v-501", TvControllerFragment.postrollController.getModel().getCurrentEpisode().id);
    }

    /**
     * A channel's live link played in the TV main screen's session (as playback5.DispatchRunnable 0 plays links) starts
     * its live player (HarmonicSession) on the channel's media class and reaches PLAYING with the program airing now.
     */
    @Test
    public void aLiveChannelPlaysInTheTvPlayer() throws Exception {
        Application application = SignedInApp.start();
        SignedInApp.initMedia(application);
        stubs.server.StubApp.loadGuide("ch-101");   // the start's guide load: the session finds the channel there
        Robolectric.buildActivity(TVMainActivity.class).setup();
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();

        List<String> played = playedWhilePlaying(session);
        session.playUri(Uri.parse(DeepLinkBuilder.buildPlaybackLink(MediaConstants.MEDIA_TYPE.LIVE, "ch-101", 0, false)), null);
        for (int i = 0; i < 400 && played.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(List.of("HarmonicSession LIVE ch-101"), played);
    }

    /**
     * What played (player, media type and channel), as the session reports to its callbacks while it plays: the
     * stand-in's short stream may end between two looks at the state, and the stop drops the player and the session.
     */
    private static List<String> playedWhilePlaying(app.media.session3.PlaybackSession session) {
        List<String> played = new ArrayList<>();
        session.addCallback((app.media.session3.PlaybackSession.SessionCallback) java.lang.reflect.Proxy.newProxyInstance(
                TvPlayerJobsTest.class.getClassLoader(), new Class<?>[]{app.media.session3.PlaybackSession.SessionCallback.class},
                (proxy, method, args) -> {
                    if (session.stateMachine.getState() == State.PLAYING && played.isEmpty()) {
                        com.symerex.client.connect.core.datasources.ContentData content = session.getCurrentSession().getContent();
                        String channel = content == null ? null : content.getChannelId();
                        played.add(session.player.getClass().getSimpleName() + " " + session.getCurrentSession().mediaType
                                + (channel == null ? "" : " " + channel));
                    }
                    return null;
                }));
        return played;
    }

    /**
     * A recorded episode (Morning Tide 3x11, the account's rec-1) played in the TV main screen's session plays in the
     * recording player (CatchupPlayer, on the recording URL template) to its end, and the post-roll offers the next
     * recorded episode of its series (3x12, here also recorded).
     */
    @Test
    public void aRecordedEpisodePlaysToItsEndInTheTvPlayerAndItsNextRecordedEpisodeIsOffered() throws Exception {
        stubs.server.StubApp.dataWithList("recordings.json", list -> list.add(com.google.gson.JsonParser.parseString(
                "{\"recording_id\": \"rec-3\", \"profile_id\": \"prof-1\", \"program_id\": \"p-1002\", \"recording_type\": \"single\"}")));
        startWithRecordings();
        for (int i = 0; i < 200 && RecordingManager.getRecording("rec-1") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        stubs.server.StubApp.loadGuide("ch-101");   // the recording plays on its channel, which the session finds in the guide
        Robolectric.buildActivity(TVMainActivity.class).setup();
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();

        // what played, as the session reports to its callbacks while it plays (the short stream may end between two looks at the state)
        List<String> played = new ArrayList<>();
        session.addCallback((app.media.session3.PlaybackSession.SessionCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{app.media.session3.PlaybackSession.SessionCallback.class}, (proxy, method, args) -> {
                    if (session.stateMachine.getState() == State.PLAYING && played.isEmpty() && session.player instanceof app.harmonic.CatchupPlayer)
                        played.add(session.getCurrentSession().channelContent.recording.id);
                    return null;
                }));
        session.playUri(Uri.parse(DeepLinkBuilder.buildPlaybackLink(MediaConstants.MEDIA_TYPE.RECORDING, "rec-1", 0, false)), null);
        for (int i = 0; i < 400 && !(!played.isEmpty() && session.stateMachine.getState() == State.STOPPED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        // the next episode is looked for (on io) once the recording starts playing
        for (int i = 0; i < 400 && (TvControllerFragment.postrollController.getModel() == null
                || TvControllerFragment.postrollController.getModel().getNextEpisode() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(State.STOPPED, session.stateMachine.getState());
        assertEquals(List.of("rec-1"), played);
        assertEquals("p-1001", TvControllerFragment.postrollController.getModel().getCurrentEpisode().program.id);
        assertEquals("p-1002", TvControllerFragment.postrollController.getModel().getNextEpisode().program.id);
    }
}
