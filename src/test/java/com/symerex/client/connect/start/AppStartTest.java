package com.symerex.client.connect.start;

import android.app.Application;
import android.view.View;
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
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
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

    /**
     * Against the stand-in the start-up sequence runs to its end (the device registration polls at the client
     * config's interval, the restored login's sequence passes the location step): the splash goes and the tabs
     * from the client config's main_nav show.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void phoneStartLeavesTheSplash() {
        try {
            StubApp.start();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the start's steps run on worker threads: idled as the start tool does until the tabs show, at most a minute
            for (long end = System.currentTimeMillis() + 60_000; !(activity.ready && activity.tabs != null && !activity.tabs.items.isEmpty())
                    && System.currentTimeMillis() < end; ) StartApp.idle(0);
            assertTrue("the start-up sequence told the startup screen", activity.ready);
            assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
            assertEquals("Home", activity.tabs.items.get(0).title);
        } finally {
            StubServer.stop();
        }
    }
}
