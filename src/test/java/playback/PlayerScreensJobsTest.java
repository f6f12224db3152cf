package playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
