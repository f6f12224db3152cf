package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static playback.PlayerScreensJobsTest.playUntil;
import static playback.PlayerScreensJobsTest.session;

import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * P09's catch-up play from the phone's start. A class of its own (a JVM of its own): after PlayerScreensJobsTest's
 * full-screen test in one JVM the catch-up fetch stops with MED-026 (README P09).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
public class CatchupPlayJobsTest {

    @After
    public void tearDown() {
        SignedInApp.stop();
    }

    /**
     * As PlayerScreensJobsTest's blocked-channel test, but ch-101 keeps catch-up: the right PIN plays the blocked airing from its start as catch-up, whose
     * recording (none stored) is the airing's catch-up recording from the guide's catch-up details.
     */
    @Test
    public void aBlockedProgramOnACatchupChannelPlaysFromItsStartAsCatchupAfterTheRightPin() throws Exception {
        stubs.server.StubApp.dataWithList("programs.json", list -> list.forEach(p -> p.getAsJsonObject().addProperty("child_protection_rating", "TV-MA")));
        try {
            SignedInApp.startPhone();
            stubs.server.StubApp.loadGuide("ch-101");
            android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class)
                    .putExtra("ref_id", "ch-101").putExtra("ref_type", "channel").putExtra("should_start_playback", true);
            Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume();
            playUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.pin.PinChallengeDialog
                    && session().player != null && session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
            app.pin.PinChallengeDialog pin = (app.pin.PinChallengeDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();

            pin.getInputView().setText("1234");
            playUntil(() -> { app.playback.PlaybackSessionModel now = session().getCurrentSession(); return now != null && now.isAlternate()
                    && session().stateMachine.getState() == State.PLAYING && session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PLAY; });
            assertTrue("a catch-up request", session().getCurrentRequest().isCatchup());
            assertTrue("a catch-up session", session().getCurrentSession().isAlternate());
            assertEquals(State.PLAYING, session().stateMachine.getState());
            assertTrue("no error", alert.AlertState.currentDialog == null || !alert.AlertState.currentDialog.isShowing());
            assertEquals("p-1003", session().getCurrentSession().catchupContent.getProgramId());
        } finally {
            System.clearProperty("stubserver.data");
        }
    }
}
