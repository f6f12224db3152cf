package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.FrameLayout;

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
