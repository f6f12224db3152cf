package com.symerex.client.connect.tv;

import static com.symerex.client.connect.tv.PcdScreensJobsAppTest.row;
import static com.symerex.client.connect.tv.TvShellJobsAppTest.await;
import static com.symerex.client.connect.tv.TvShellJobsAppTest.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.pcd.tv.PcdTvFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The TV's PCD home on a second start, in its own JVM: a second test app in one JVM keeps the first one's accepted
 * terms but not its tokens, which no device start does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcdSecondStartJobsAppTest {
    private TVMainActivity activity;

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty("stubserver.data");
        alert.AlertDialogBase.manager.getQueuedAlerts().clear();
    }

    /**
     * A second start as on a device: the account's tokens and accepted terms kept, the TV main screen made again. The
     * PCD home is made before the start's sign-in UI and loads with the kept account: its rows show (no terms asked).
     */
    @Test
    public void aSecondStartWithTheTermsAcceptedShowsThePcdHomeRows() throws Exception {
        PcdScreensJobsAppTest.usePcdScreens();
        StubApp.loadClientConfig(StubApp.start());
        ActivityController<TVMainActivity> first = Robolectric.buildActivity(TVMainActivity.class).setup();
        activity = first.get();
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        TvShellJobsAppTest.pick(activity, "Alex");
        await("the first start's PCD home rows", () -> screen(activity) instanceof PcdTvFragment && row((PcdTvFragment) screen(activity), "networks") != null);
        first.pause().stop().destroy();
        activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        assertTrue("the home is made before the sign-in UI", screen(activity) instanceof PcdTvFragment);
        PcdTvFragment home = (PcdTvFragment) screen(activity);
        // its one load (when its view is made) has the kept account: nothing loads it again
        await("the second start's PCD home rows", () -> screen(activity) == home && row(home, "on_now") != null);
        assertFalse("no terms asked", screen(activity) instanceof app.ui.terms.ShortTermsFragment);
    }
}
