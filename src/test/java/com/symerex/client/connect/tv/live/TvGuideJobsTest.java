package com.symerex.client.connect.tv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import app.dispatch4.CatchupProgramItem;
import app.dispatch4.EpgGuideFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannelManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.start.StartApp;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvControllerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubApp;
import stubs.server.StubServer;
import ui.channelnumber.ChannelNumberPresenter;

/** The TV's guide jobs in the real app against the stand-in: the number keys' channel entry and the catch-up guide. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class TvGuideJobsTest {
    private TvControllerFragment controller;
    private ChannelNumberPresenter numbers;

    @Before
    public void setUp() throws Exception {
        StartApp.writeBaseUrlBeforeStart(StubServer.start());
        StubApp.freshApp();   // not what an earlier test's app left (its graph read another base URL)
        stubs.server.StubApp.loadGuide("ch-104");
        stubs.server.StubApp.loadClientConfig(RuntimeEnvironment.getApplication());   // the start's LoadClientConfigTask: the TV's images take their sizes from it
        controller = Robolectric.buildActivity(TVMainActivity.class).setup().get().getController();
        numbers = new ChannelNumberPresenter(controller, controller.uiController);   // what a TV screen's KeyEventHandler hands the digits
        StubApp.settle(5);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void typedChannelNumberKeepsTheLineupsDigitsAndAnUnboughtChannelIsRefused() {
        for (int digit : new int[] {1, 0, 4, 7}) numbers.onDigitEntered(digit);
        assertEquals("the lineup's numbers have three digits: a fourth is not taken", "104", numbers.getPendingDigits());
        assertTrue(numbers.submitDigits());
        // ch-104 needs the Movie Pack, which nobody bought: it is no channel to tune to, nor is any other
        assertEquals("Invalid channel", ShadowToast.getTextOfLatestToast());
        assertEquals("", numbers.getPendingDigits());
    }

    @Test
    public void catchUpGuideListsThePastProgramsOfTheCatchUpChannels() throws Exception {
        assertTrue(numbers.handleBack());   // back in the channel entry opens the catch-up guide
        for (int i = 0; i < 600 && !(controller.uiController.getCurrentFragment() instanceof LiveTvFragment && controller.uiController.getCurrentFragment().isAdded()
                && !controller.uiController.getCurrentFragment().getChildFragmentManager().getFragments().isEmpty()); i++) StubApp.settle(1);
        LiveTvFragment screen = (LiveTvFragment) controller.uiController.getCurrentFragment();
        EpgGuideFragment guide = (EpgGuideFragment) screen.getChildFragmentManager().getFragments().get(0);
        for (int i = 0; i < 200 && (guide.rowsAdapter == null || guide.rowsAdapter.size() < 3
                || ((CatchupProgramItem) guide.rowsAdapter.get(0)).pager.items.size() == 0); i++) StubApp.settle(1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < guide.rowsAdapter.size(); i++) {
            CatchupProgramItem row = (CatchupProgramItem) guide.rowsAdapter.get(i);
            StringBuilder line = new StringBuilder(row.program.channelId).append(":");
            for (int j = 0; j < row.pager.items.size(); j++) line.append(' ').append(((ContentData) row.pager.items.get(j)).title);
            rows.add(line.toString());
        }
        // the catch-up channels' airings that ended in the last hours, newest first (ch-102 offers no catch-up)
        assertEquals(List.of("ch-101:", "ch-103:", "ch-104:"), rows.stream().map(r -> r.substring(0, 7)).collect(Collectors.toList()));
        assertTrue(rows.toString(), rows.get(0).startsWith("ch-101: Morning Tide Morning Tide"));
        assertTrue(rows.toString(), rows.get(1).startsWith("ch-103: Little Lanterns"));
    }

    /**
     * The remote's guide key opens the live guide (LiveTvFragment "live"): the windows from now, "On Now" first with
     * the program each channel of the EPG store airs now among its rows; a click on one selects it (its title and channel in the info line).
     */
    @Test
    public void theGuideKeyOpensTheLiveGuideWithWhatAirsNowOnEachChannel() throws Exception {
        EpgChannelManager epg = AppManager.dependencies.getEpgChannelManager();
        String harbor = epg.getLiteProgram("ch-101").getName();
        StartApp.pressKey(controller.requireActivity(), android.view.KeyEvent.KEYCODE_GUIDE);
        for (int i = 0; i < 200 && !(controller.uiController.getCurrentFragment() instanceof LiveTvFragment
                && controller.uiController.getCurrentFragment().getView() != null
                && texts(((LiveTvFragment) controller.uiController.getCurrentFragment()).guideView).contains(harbor)); i++) StubApp.settle(1);
        LiveTvFragment guide = (LiveTvFragment) controller.uiController.getCurrentFragment();
        List<String> now = new ArrayList<>();
        for (com.symerex.client.connect.core.epg.Channel c : epg.getSortedChannels()) now.add(epg.getLiteProgram(c.id).getName());
        List<String> shown = texts(guide.guideView);
        assertEquals("On Now", shown.get(0));
        // the half hour's window also lists what starts or ends within it (a channel may have two)
        int onNow = guide.getWindows().get(0).programs.size();
        assertTrue(shown.toString(), onNow >= now.size() && shown.subList(1, onNow + 1).containsAll(now));
        guide.guideView.getChildAt(shown.indexOf(harbor)).performClick();
        assertEquals(harbor + " (ch-101)", guide.infoView.getText().toString());
    }

    private static List<String> texts(android.view.ViewGroup v) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) out.add(((android.widget.TextView) v.getChildAt(i)).getText().toString());
        return out;
    }
}
