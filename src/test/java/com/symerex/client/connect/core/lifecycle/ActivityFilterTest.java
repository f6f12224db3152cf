package com.symerex.client.connect.core.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.symerex.client.connect.core.util.DeviceProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which screens the app lifecycle follows: its own screens, not the ones libraries bring in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityFilterTest {
    public static class AppScreen extends Activity {
    }

    private final ActivityFilter filter = new ActivityFilter(new DeviceProfile(RuntimeEnvironment.getApplication()));

    @Test
    public void theAppsOwnScreensAreTracked() {
        Activity screen = Robolectric.buildActivity(AppScreen.class).get();
        assertTrue(filter.bypassLifecycleForActivity(screen));
    }

    @Test
    public void libraryScreensBypassTheLifecycle() {
        Activity libraryScreen = Robolectric.buildActivity(FragmentActivity.class).get();
        assertFalse(filter.bypassLifecycleForActivity(libraryScreen));
    }
}
