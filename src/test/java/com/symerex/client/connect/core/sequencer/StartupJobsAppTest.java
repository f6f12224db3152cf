package com.symerex.client.connect.core.sequencer;

import android.app.Application;
import android.os.Looper;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.tasks.LiteUXModeCheckTask;
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask;
import com.symerex.client.connect.core.sequencer.tasks.ActivityInitTask;
import com.symerex.client.connect.core.sequencer.tasks.FinalizeStartupTask;
import com.symerex.client.connect.core.sequencer.tasks.InitOttProviderListTask;
import com.symerex.client.connect.core.sequencer.tasks.InitializeContextTask;
import com.symerex.client.connect.core.sequencer.tasks.IpCheckTask;
import com.symerex.client.connect.core.sequencer.tasks.LoadOTTInstructionsTask;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.vending.VendingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.di2.AppComponent;
import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start-up sequence's steps after the sign-in (AppLifecycle's third and last groups), each ending and handing on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theStepsAfterTheSignInEndInTurnAndTheLastTellsTheStartupScreen() throws Exception {
        Application app = StubApp.signedIn();
        AppComponent graph = AppManager.component;
        StubApp.run(new InitOttProviderListTask(app, graph.getOttAppProvider()));
        StubApp.run(new LoadOTTInstructionsTask(app, graph.getOttDeeplinkHandler()));
        StubApp.run(new LiteUXModeCheckTask(app, graph.getProfileManager(), graph.deviceProfile()));
        StubApp.run(new OOHModeCheckTask(app, graph.getProfileManager(), graph.getAuthController(), graph.getClientConfig()));
        StubApp.run(new IpCheckTask(graph.ipCheckerProvider.get(), graph.getProfileManager(), app));
        StubApp.run(new InitializeContextTask(app));
        assertEquals(app, VendingManager.getInstance().context);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubApp.run(new ActivityInitTask(main));
        assertTrue("the splash gives way to the tabs", main.ready);
        StubApp.run(new FinalizeStartupTask(com.symerex.client.connect.core.lifecycle.LifecycleTracker.getInstance(),
                AppPreferences.getInstance(), graph.getClientConfig(), app));
        assertTrue(AppPreferences.getInstance().preferences.getLong(FinalizeStartupTask.LAST_STARTUP_TIME, 0) > 0);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
