package com.symerex.client.connect.tv;

import static com.symerex.client.connect.tv.TvShellJobsAppTest.await;
import static com.symerex.client.connect.tv.TvShellJobsAppTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.pcd.tv.NetworkTitleFragment;
import app.pcd.tv.PcdCarouselFragment;
import app.pcd.tv.PcdTvFragment;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.pcd.PCDCarouselData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The TV's PCD screens (core.pcd): with the backend's {@code use_pcd_screen_api} on (this test's config;
 * the stand-in's leaves it off) the TV home and the network pages are PcdTvFragment screens of the aggregator's carousels.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcdScreensJobsAppTest {
    private TVMainActivity activity;

    @Before
    public void setUp() throws Exception {
        usePcdScreens();
        StubApp.loadClientConfig(StubApp.start());
        activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
    }

    /** The stand-in's config with the PCD screen API on and what a PCD backend serves beside it. */
    static void usePcdScreens() throws Exception {
        StubApp.dataWith("config.json", c -> {
            JsonObject cc = c.getAsJsonObject("client_config");
            cc.addProperty("use_pcd_screen_api", true);
            // what a backend with the PCD screens serves beside the flag: the menu the PCD screen reads, the see-more
            // page length and the network page's screen (content_type_screen_map -> the aggregator's network screen)
            JsonObject olympics = new JsonObject();
            olympics.addProperty("display_on_pcd_screen", "home");
            olympics.addProperty("start_time", 0);
            olympics.addProperty("end_time", 0);
            cc.add("winter_olympics_menu", olympics);
            JsonObject batch = new JsonObject();
            batch.addProperty("default", 50);
            cc.add("pcd_see_more_batch_size", batch);
            JsonObject types = new JsonObject();
            types.addProperty("network", "config:pcd_network_screen_v2");
            cc.add("content_type_screen_map", types);
            JsonObject network = new JsonObject();
            network.addProperty("screenName", "featured-network-screen");
            network.addProperty("screenConfig", "pcd_screen_configuration:network");
            cc.add("pcd_network_screen_v2", network);
        });
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty("stubserver.data");
        alert.AlertDialogBase.manager.getQueuedAlerts().clear();
    }

    static PCDCarouselData row(PcdTvFragment page, String name) {
        for (PCDCarouselData r : page.getRowModels()) if (r.getId().startsWith(name)) return r;
        return null;
    }

    private static List<String> names(List<ContentData> items) {
        List<String> names = new ArrayList<>();
        for (ContentData item : items) names.add(item.name);
        return names;
    }

    /** From the TV start: the home is the PCD screen of the aggregator's home; its Networks row's card opens the network's PCD page. */
    private PcdTvFragment openHarborNetworksPage() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        TvShellJobsAppTest.pick(activity, "Alex");
        // the start's emergency alert (the stand-in's eas-1) shows over the home and closes by itself, as in TvShellJobsAppTest.signIn
        await("the PCD home's rows", () -> "eas-1".equals(AppManager.dependencies.getPreferences().preferences.getString("last_eas_alert_id", ""))
                && screen(activity) instanceof PcdTvFragment && row((PcdTvFragment) screen(activity), "networks") != null);
        PcdTvFragment home = (PcdTvFragment) screen(activity);
        assertTrue("Summit Media's game is on now", names(row(home, "on_now").getContentDataList()).contains("Summit Football Live"));
        home.rowsFragment.getRowsSupportFragment().setSelectedPosition(home.getRowModels().indexOf(row(home, "networks")), false);
        await("the network cards", () -> TvShellJobsAppTest.card(home.requireView(), c -> c.type == ContentData.Type.NETWORK) != null);
        TvShellJobsAppTest.card(home.requireView(), c -> c.type == ContentData.Type.NETWORK).performClick();   // Harbor Networks
        await("the network's PCD page", () -> screen(activity) instanceof PcdTvFragment && screen(activity) != home
                && row((PcdTvFragment) screen(activity), "on_now") != null);
        return (PcdTvFragment) screen(activity);
    }

    /**
     * With the PCD screen API, the network card opens the network's PCD page (its carousels of that network); a row's
     * "See More" card there opens the whole carousel (PcdCarouselFragment), its items only the network's.
     */
    @Test
    public void withThePcdScreenApiANetworkCardOpensItsPcdPageAndSeeMoreTheWholeCarousel() {
        PcdTvFragment page = openHarborNetworksPage();
        assertTrue(page.rowsFragment instanceof NetworkTitleFragment);
        assertEquals("net-harbor", page.getNetwork());
        List<String> onNow = names(row(page, "on_now").getContentDataList());
        assertTrue(onNow.contains("Harbor Tonight"));
        assertFalse("another network's program", onNow.contains("Summit Football Live"));

        await("the see-more card", () -> TvShellJobsAppTest.card(page.requireView(), c -> "See More".equals(c.name)) != null);
        TvShellJobsAppTest.card(page.requireView(), c -> "See More".equals(c.name)).performClick();
        await("the see-more screen's items", () -> screen(activity) instanceof PcdCarouselFragment
                && ((PcdCarouselFragment) screen(activity)).contentList != null && !((PcdCarouselFragment) screen(activity)).contentList.isEmpty());
        List<ContentData> seeMore = ((PcdCarouselFragment) screen(activity)).contentList;
        assertTrue(names(seeMore).contains("Harbor Tonight"));
        // only the network's items: what airs on Harbor Networks' channels (Harbor News, Meadow Kids)
        assertFalse("another network's program", names(seeMore).contains("Summit Football Live"));
        for (ContentData item : seeMore) assertTrue(item.name + " on " + item.getChannelId(), List.of("ch-101", "ch-103").contains(item.getChannelId()));
    }
}
