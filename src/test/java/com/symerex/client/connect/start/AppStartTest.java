package com.symerex.client.connect.start;

import android.app.Application;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.MobileAppManager;
import com.symerex.client.connect.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: the manifest's Application runs its start-up sequence, then the launcher shows its splash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsTheSequenceAndShowsTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MobileAppManager);
        assertTrue("flags are loaded before the graph reads one", FeatureFlags.INSTANCE.getFlagsLoaded());
        assertNotNull("the graph is built", AppManager.component);
        assertNotNull("the launch time is set", com.symerex.client.connect.core.log.AppLogger.getInstance().appLaunchInfo.AppStartTime);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView prompt = activity.findViewById(R.id.loading_prompt);
        assertNotNull("the splash shows", prompt);
    }
}
