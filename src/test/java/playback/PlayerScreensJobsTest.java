package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.FrameLayout;

import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.connect.mobile.playback.PlaybackLayoutController;
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;


/** P10's screens through the app's own code, with the real Application on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class})
public class PlayerScreensJobsTest {

    @After
    public void tearDown() {
        SignedInApp.stop();
    }

    /** Runs the main looper until the condition holds (the app's loads end on the io threads). */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theOperatorScreenListsTheProductGroupsOperators() throws Exception {
        SignedInApp.start();
        VidSelectionActivity screen = Robolectric.buildActivity(VidSelectionActivity.class).setup().get();
        idleUntil(() -> screen.vidList.getAdapter() != null || screen.statusText.getVisibility() == android.view.View.VISIBLE);

        assertEquals(2, screen.vidList.getAdapter().getItemCount());
    }

    /**
     * A details page opened to play (the intent the playback flow's PlaybackObserver sends once the checks pass: single
     * top, should_start_playback) hands its content to dispatch5.DispatchTask 4, which finds the page's player (the
     * MobilePlaybackFragment tagged mpu_player_fragment in fragment_container) and starts the episode's playback link in
     * its session. (Robolectric's media controllers don't see what a session publishes: LinkedMediaSession relays it.)
     */
    @Test
    public void anEpisodesDetailsPageOpenedToPlayStartsItInThePhonePlayer() throws Exception {
        android.app.Application application = SignedInApp.start();
        SignedInApp.initMedia(application);
        android.content.Intent open = new android.content.Intent(application, SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", "v-502").putExtra("ref_type", "vod")
                .putExtra("should_start_playback", true).putExtra("media_last_seek_position", 0);
        // (not laid out: the episode's details row, RecordingRowPresenter, binds only a series yet)
        SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume().get();
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        java.util.List<State> states = new java.util.ArrayList<>();
        for (int i = 0; i < 400 && !states.contains(State.STARTING_PLAYBACK); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (states.isEmpty() || states.get(states.size() - 1) != session.stateMachine.getState()) states.add(session.stateMachine.getState());
        }

        assertTrue(states.toString(), states.contains(State.STARTING_PLAYBACK));
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        assertSame(player, page.getSupportFragmentManager().findFragmentByTag("mpu_player_fragment"));
        assertEquals("v-502", player.getPlaybackContent().getQueryParameter("id"));
        assertEquals("v-502", session.getCurrentSession().getContent().id);
    }

    @Test
    public void thePhonePlayerMovesToFullScreenAndBackInItsDetailsPagesLayout() throws Exception {
        SignedInApp.start();
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", "s-cove").putExtra("ref_type", "series");
        SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().get();
        MobilePlaybackFragment player = new MobilePlaybackFragment();
        page.getSupportFragmentManager().beginTransaction().add(player, "mpu_player_fragment").commitNow();
        // as dispatch5.DispatchTask 4 lays the page's player out (the player's view in its parent, the full-screen container)
        page.preparePlaybackHandler();
        PlaybackLayoutController host = page.getPlaybackHandler();
        host.originalParent = new FrameLayout(page);
        host.playerView = new FrameLayout(page);
        host.originalParent.addView(host.playerView);
        host.fullscreenContainer = page.findViewById(com.symerex.client.connect.mobile.R.id.fullscreen_container);
        host.fragment = player;
        player.setPlaybackHandler(host);

        player.enterFullScreen();
        assertSame(host.fullscreenContainer, host.playerView.getParent());
        assertEquals(MobilePlaybackFragment.PlaybackMode.FULL_SCREEN, player.getPlaybackMode());
        player.enterInline();
        assertSame(host.originalParent, host.playerView.getParent());
    }
}
