package com.symerex.client.connect.tv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.ChannelListAdapter;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.core.epg.EpgFragment;
import com.symerex.client.connect.core.epg.EpgStateHolder;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.start.StartApp;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvShellJobsAppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The TV app on a Fire TV (the device declares Amazon's Fire TV feature; the stand-in's config offers favourites), in
 * its own JVM: the device type is read once a process (e.g. ScreenRoutes' codes), so it can't share one with the
 * Android TV tests.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FireTvGuideJobsTest {

    @After
    public void tearDown() {
        StubServer.paidForTest(false);
        StubServer.stop();
    }

    /**
     * The guide key opens the live guide as the guide grid, whose channel rows end with the favourite star: a click
     * keeps the channel as the profile's favourite (the favourites store), the favourites mode then shows that channel
     * alone, and a second click removes it: with no favourite left the mode ends, says so, and every channel is back.
     */
    @Test
    public void aGuideRowsStarAddsTheChannelToTheFavouritesThatTheFavouritesModeShows() throws Exception {
        TVMainActivity activity = guideGrid();   // paid: the favourites mode keeps only channels that can be watched
        assertTrue("favourites are offered on this Fire TV", AppManager.isFireTV() && ClientUtils.isFavoritesModeAvailable());
        List<String> all = rows(activity);
        FavoritesManager favorites = AppManager.dependencies.getFavoritesManager();
        assertFalse(favorites.isFavoriteChannel("ch-101"));

        View star = star(activity, "ch-101");
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        assertTrue(favorites.isFavoriteChannel("ch-101"));

        EpgStateHolder.getInstance().setFavoriteOnly(true);   // what the guide's favourites button sets (an offered favourite exists)
        TvShellJobsAppTest.await("only the favourite", () -> List.of("ch-101").equals(rows(activity)));

        star(activity, "ch-101").performClick();
        assertFalse(favorites.isFavoriteChannel("ch-101"));
        assertFalse("no favourite left: the mode ends", EpgStateHolder.getInstance().isFavoriteOnly());
        String left = "No favourite channels left: the guide shows all channels again.";
        TvShellJobsAppTest.await("the toast (Fire TV shows toasts after a delay)", () -> left.equals(ShadowToast.getTextOfLatestToast()));
        TvShellJobsAppTest.await("every channel again", () -> all.equals(rows(activity)));
    }

    /** A program chosen in the guide grid (Harbor Tonight, on now on ch-101) plays its channel live, as the list guide's click. */
    @Test
    public void aProgramChosenInTheGuideGridPlaysItsChannel() throws Exception {
        TVMainActivity activity = guideGrid();
        View program = row(activity, "ch-101").getProgramsRow().getChildAt(0);
        assertEquals("Harbor Tonight", String.valueOf(((android.widget.TextView) program).getText()));
        List<String> played = playback.TvPlayerJobsTest.playedWhilePlaying(app.media.PlaybackSession.getInstance().getSession());
        program.performClick();
        TvShellJobsAppTest.await("the channel playing", () -> !played.isEmpty());
        assertEquals(List.of("HarmonicSession LIVE ch-101"), played);
    }

    /**
     * With the account's purchase active (the test's own switch; tearDown sets it back): the Fire TV start, signed in as
     * Alex, whose guide key opens the live guide as the guide grid.
     */
    private static TVMainActivity guideGrid() throws Exception {
        StubServer.paidForTest(true);
        StartApp.fireTv();   // the device declares Fire TV's feature before the Application is made
        Application app = StubApp.start();
        StubApp.loadClientConfig(app);
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        StubApp.loadGuide("ch-101");
        TvShellJobsAppTest.pick(activity, "Alex");
        TvShellJobsAppTest.await("signed in", () -> AppManager.dependencies.getLoginController().getLoginStatus()
                == com.symerex.client.connect.core.login.LoginStatus.LoggedIn);
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_GUIDE);
        TvShellJobsAppTest.await("the guide grid's rows", () -> rows(activity).size() > 1);
        return activity;
    }

    private static EpgContentView grid(TVMainActivity activity) {
        if (!(TvShellJobsAppTest.screen(activity) instanceof LiveTvFragment)) return null;
        LiveTvFragment guide = (LiveTvFragment) TvShellJobsAppTest.screen(activity);
        if (guide.getView() == null || guide.getChildFragmentManager().getFragments().isEmpty()) return null;
        EpgFragment epg = (EpgFragment) guide.getChildFragmentManager().getFragments().get(0);
        return epg.getView() == null ? null : (EpgContentView) epg.contentView;
    }

    /** The channel ids of the grid's laid-out rows, top down. */
    private static List<String> rows(TVMainActivity activity) {
        List<String> out = new ArrayList<>();
        EpgContentView grid = grid(activity);
        if (grid == null) return out;
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((ChannelListAdapter.ChannelViewHolder) grid.getChildViewHolder(grid.getChildAt(i))).row.getChannelId());
        }
        return out;
    }

    private static View star(TVMainActivity activity, String channelId) {
        return row(activity, channelId).itemView.findViewById(com.symerex.client.connect.core.R.id.epg_favorite);   // the id the start command's click:@id/epg_favorite names
    }

    private static ChannelListAdapter.ChannelViewHolder row(TVMainActivity activity, String channelId) {
        EpgContentView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ChannelListAdapter.ChannelViewHolder row = (ChannelListAdapter.ChannelViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if (channelId.equals(row.row.getChannelId())) return row;
        }
        throw new AssertionError("no row of " + channelId + " in " + rows(activity));
    }
}
