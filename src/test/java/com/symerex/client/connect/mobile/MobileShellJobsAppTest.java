package com.symerex.client.connect.mobile;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's shell once signed in: the main screen's tabs from the client config and their screens, tab links, back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileShellJobsAppTest {

    @After
    public void tearDown() {
        // as the screens' onDestroy does: no alert of this test stays current for the next
        alert.AlertDialogBase.clearCurrent();
        StubServer.stop();
    }

    /** Signed in with the start-up done: the launcher opens on its tabs. */
    public static MainActivity mainScreen() throws Exception {
        StubApp.signedIn();
        AppManager.getAppLifecycle().getStartup().state = AppStartupSequence.SequenceState.INITIALIZED;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.tabs != null);
        return main;
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().getParent() == main.viewPager.getChildAt(0).getParent()
                    && f.getUserVisibleHint()) return f;
        }
        return null;
    }

    @Test
    public void theTabsComeFromTheClientConfigAndEachOpensItsScreen() throws Exception {
        MainActivity main = mainScreen();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) titles.add(String.valueOf(main.tabLayout.getTabAt(i).getText()));
        assertEquals(List.of("Home", "Guide", "Movies"), titles.subList(0, 3));
        String[] screens = {"FeaturedFragment", "LiveContainerFragment", "MoviesFragment"};
        for (int i = 0; i < screens.length; i++) {
            main.tabLayout.getTabAt(i).select();
            int tab = i;
            await(() -> main.viewPager.getCurrentItem() == tab);
            await(() -> shown(main) != null);
            assertEquals(screens[i], shown(main).getClass().getSimpleName());
        }
    }

    /** Home: the view model publishes the live sections, the featured page loads the aggregator's featured screen. */
    @Test
    public void homeShowsTheFeaturedScreensRowsWithTheirItems() throws Exception {
        MainActivity main = mainScreen();
        await(() -> shown(main) instanceof com.symerex.client.connect.mobile.tablet.FeaturedFragment);
        com.symerex.client.connect.mobile.tablet.FeaturedFragment home = (com.symerex.client.connect.mobile.tablet.FeaturedFragment) shown(main);
        await(() -> home.getDataLoaded());
        List<String> texts = new ArrayList<>();
        androidx.recyclerview.widget.RecyclerView list = home.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) texts.add(String.valueOf(((android.widget.TextView) list.getChildAt(i)).getText()));
        assertEquals(List.of("On Now", "Harbor Tonight"), texts.subList(0, 2));
        assertTrue(texts.toString(), texts.containsAll(List.of("Continue Watching", "Popular Movies")));
    }

    @Test
    public void aLinkToATabPathOpensThatTabAndAnUnknownPathShowsTheLinkError() throws Exception {
        MainActivity main = mainScreen();
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://app/guide")));
        await(() -> main.viewPager.getCurrentItem() == 1);
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://app/nowhere")));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void backGoesToTheFirstTabThenNeedsASecondPressToClose() throws Exception {
        MainActivity main = mainScreen();
        main.viewPager.setCurrentItem(1);
        main.onMainBack();
        assertEquals(0, main.viewPager.getCurrentItem());
        main.onMainBack();
        assertEquals("Press back again to exit", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onMainBack();
        assertTrue(main.isFinishing());
    }
}
