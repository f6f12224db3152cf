package com.symerex.client.connect.core.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.MobileShellJobsAppTest;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;
import com.symerex.client.connect.mobile.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import playback.PlayerScreensJobsTest;
import stubs.server.StubServer;

/**
 * Live play from the phone guide, from the phone's start signed in, against the stand-in (its own JVM: EpgJobsTest's
 * signed-out tap leaves an interactive sign-in waiting in the login queue, which a later start's login waits behind).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = {playback.LinkedMediaSession.Session.class, playback.LinkedMediaSession.Controller.class, playback.LinkedMediaSession.Transport.class})
public class GuidePlaybackJobsAppTest {

    @org.junit.Before
    public void setUp() throws Exception {
        com.symerex.client.connect.start.StartApp.writeBaseUrlBeforeStart(StubServer.start());
        stubs.server.StubApp.freshApp();
        stubs.server.StubApp.loadGuide("ch-101");   // the start-up task InitializeEpgDataLoader's load, as EpgJobsTest starts
    }

    /** The profile picker that {@code pick} opens: the user picks Alex; gives the link the main screen then opens. */
    private static Intent pickAlex(MainActivity main, Intent pick) {
        ProfileActivity picker = Robolectric.buildActivity(ProfileActivity.class, pick).setup().get();
        MobileShellJobsAppTest.await(() -> MobileShellJobsAppTest.withText(picker.getProfileList(), "Alex") != null);
        android.view.View alex = MobileShellJobsAppTest.withText(picker.getProfileList(), "Alex");
        while (!alex.performClick()) alex = (android.view.View) alex.getParent();
        MobileShellJobsAppTest.await(picker::isFinishing);
        MobileShellJobsAppTest.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        playback.SignedInApp.releasePlayers();   // the players this test left playing (their events would reach the next test's app)
        StubServer.paidForTest(false);
        StubServer.stop();
        System.clearProperty("stubserver.data");   // the data a test changed (startAwayFromHome)
    }

    /** The phone start's guide tab, signed in (the main screen after its start-up and login sequences), once its grid shows what is on now. */
    private static EpgContentView guideTab(MainActivity main) {
        MobileShellJobsAppTest.await(() -> main.tabLayout.getTabCount() > 1);
        main.tabLayout.getTabAt(1).select();
        EpgContentView[] grid = new EpgContentView[1];
        MobileShellJobsAppTest.await(() -> (grid[0] = main.findViewById(R.id.content)) != null
                && grid[0].getChildCount() >= 4 && EpgJobsTest.findText(grid[0], "Harbor Tonight") != null);
        return grid[0];
    }

    /**
     * With the account's purchase paid (the test's own switch on the billing stand-in), a tap on a program airing now
     * in the phone's guide passes the playback checks (login, home, vending, subscription, network, account) for its
     * channel: the user picks who is watching, then the app opens the channel's details page to play (should_start_playback),
     * whose player plays the channel live (PLAYING).
     */
    @Test
    public void aBoughtChannelAiringNowPlaysFromThePhoneGuide() throws Exception {
        StubServer.paidForTest(true);   // tearDown sets it back
        MainActivity main = MobileShellJobsAppTest.mainScreen();
        EpgJobsTest.findText(guideTab(main), "Harbor Tonight").performClick();   // ch-101, on now, in the paid Basic package
        MobileShellJobsAppTest.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // no profile picked yet: the "my content" link opens the profile picker, where the user picks Alex
        Intent pick = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), main.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        Intent play = pickAlex(main, pick);
        assertTrue(play.toUri(0), play.getBooleanExtra("should_start_playback", false));
        assertNull(ShadowDialog.getLatestDialog());
        // the channel's details link opens the phone's details page, which loads the channel and plays it live in its player
        assertEquals(SeriesEpisodeDetailsActivity.class.getName(), main.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, play).create().start().postCreate(null).resume();
        PlayerScreensJobsTest.playUntil(() -> PlayerScreensJobsTest.session().stateMachine.getState() == State.PLAYING);
        assertEquals(State.PLAYING, PlayerScreensJobsTest.session().stateMachine.getState());
        assertEquals(MediaConstants.MEDIA_TYPE.LIVE, PlayerScreensJobsTest.session().getCurrentSession().mediaType);
        assertEquals("ch-101", PlayerScreensJobsTest.session().getCurrentSession().getContent().getChannelId());
    }

    /** Unpaid (the stand-in's default: nothing bought), the same tap shows the app's "not in your subscription" alert and plays nothing. */
    @Test
    public void anUnpaidChannelFromThePhoneGuideAsksForASubscription() throws Exception {
        MainActivity main = MobileShellJobsAppTest.mainScreen();
        EpgJobsTest.findText(guideTab(main), "Harbor Tonight").performClick();
        MobileShellJobsAppTest.await(() -> ShadowDialog.getLatestDialog() != null);
        List<String> texts = new ArrayList<>();
        EpgJobsTest.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Not in your subscription"));
        assertNull("nothing bought: no offer of the channel's SKU", com.symerex.client.vending.VendingManager.getInstance().findOfferId(List.of("sku-basic")));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * The phone's start away from home (the stand-in again, on its port, with no home network for the account: the
     * profiles' home_indicator "no"; their ooh-mode not blocked): the start's sign-in by address is refused, the user
     * signs in with the password; the main screen once signed in.
     */
    private static MainActivity startAwayFromHome() throws Exception {
        StubServer.stop();
        stubs.server.StubApp.dataWith("account.json", a -> a.getAsJsonObject("location").add("home_ips", new com.google.gson.JsonArray()));
        StubServer.start();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.symerex.client.connect.start.StartApp.online(app);
        org.robolectric.android.controller.ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        // away, the start's sign-in by address is refused: the user signs in with the password
        MobileShellJobsAppTest.await(() -> main.ready && com.symerex.client.connect.core.AppManager.getAppLifecycle().getStartup().getStartupSubject().hasCompleted());
        com.symerex.client.connect.core.login.LoginController login = com.symerex.client.connect.core.AppManager.dependencies.getLoginController();
        login.tryToLogin(x -> kotlin.Unit.INSTANCE);
        Intent[] screen = new Intent[1];
        MobileShellJobsAppTest.await(() -> {
            for (Intent n; screen[0] == null && (n = Shadows.shadowOf(app).getNextStartedActivity()) != null; )
                if (n.getComponent().getClassName().endsWith(".LoginActivity")) screen[0] = n;
            return screen[0] != null;
        });
        start.pause();
        android.app.Activity form = Robolectric.buildActivity(com.symerex.client.connect.mobile.login.LoginActivity.class, screen[0]).setup().get();
        ((android.widget.EditText) form.findViewById(R.id.username_login_editText)).setText("viewer@example.test");
        ((android.widget.EditText) form.findViewById(R.id.password_login_editText)).setText("secret");
        form.findViewById(R.id.login_btn).performClick();
        MobileShellJobsAppTest.await(() -> Shadows.shadowOf(form).getLastRequestedPermission() != null);
        com.symerex.client.connect.start.StartApp.answerPermissionPrompt(form, true);
        MobileShellJobsAppTest.await(() -> login.getLoginStatus() == com.symerex.client.connect.core.login.LoginStatus.LoggedIn);
        start.resume();
        assertTrue(com.symerex.client.connect.core.util.ClientUtils.isUserOutOfHome());
        return main;
    }

    /**
     * Away from home (the account's home network is not the caller's: the profiles' home_indicator "no"; their ooh-mode
     * not blocked), a password sign-in goes through, but a tap on Harbor Tonight (ch-101, which the stand-in gives no
     * out-of-home right) is refused by the chain's home check (error 15): the app's alert says the content plays only on
     * the home network, and nothing plays.
     */
    @Test
    public void anInHomeOnlyChannelIsRefusedAwayFromHome() throws Exception {
        MainActivity main = startAwayFromHome();
        EpgJobsTest.findText(guideTab(main), "Harbor Tonight").performClick();
        List<String> texts = new ArrayList<>();
        MobileShellJobsAppTest.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            texts.clear();
            EpgJobsTest.collectTexts(d.getWindow().getDecorView(), texts);
            return texts.stream().anyMatch(t -> t.startsWith("This content plays only on your home network."));
        }));
        for (Intent n; (n = Shadows.shadowOf(main).getNextStartedActivity()) != null; )
            assertFalse(n.toUri(0), n.getBooleanExtra("should_start_playback", false));
    }

    /**
     * Away from home, a program on a channel with out-of-home rights plays: Little Lanterns (ch-103, which the stand-in
     * gives is_out_of_home_playback_enabled; on now, so the guide hands the chain its channel) passes the chain's home
     * check, the user picks who is watching, and the channel's details page plays it live.
     */
    @Test
    public void aProgramOnAnOutOfHomeChannelPlaysAwayFromHome() throws Exception {
        StubServer.paidForTest(true);   // tearDown sets it back
        MainActivity main = startAwayFromHome();
        EpgContentView grid = guideTab(main);
        MobileShellJobsAppTest.await(() -> EpgJobsTest.findText(grid, "Little Lanterns") != null);
        EpgJobsTest.findText(grid, "Little Lanterns").performClick();
        // no profile picked yet: the "my content" link opens the profile picker (a refusal shows an alert instead)
        Intent[] pick = new Intent[1];
        MobileShellJobsAppTest.await(() -> {
            for (Intent n; pick[0] == null && (n = Shadows.shadowOf(main).getNextStartedActivity()) != null; )
                if (n.getData() != null && ProfileActivity.class.getName().equals(main.getPackageManager().resolveActivity(n, 0).activityInfo.name)) pick[0] = n;
            return pick[0] != null || ShadowDialog.getLatestDialog() != null;
        });
        assertNull(ShadowDialog.getLatestDialog());
        Intent play = pickAlex(main, pick[0]);
        assertTrue(play.toUri(0), play.getBooleanExtra("should_start_playback", false) && play.getDataString().contains("ch-103"));
        Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, play).create().start().postCreate(null).resume();
        PlayerScreensJobsTest.playUntil(() -> PlayerScreensJobsTest.session().stateMachine.getState() == State.PLAYING);
        assertEquals(MediaConstants.MEDIA_TYPE.LIVE, PlayerScreensJobsTest.session().getCurrentSession().mediaType);
        assertEquals("ch-103", PlayerScreensJobsTest.session().getCurrentSession().getContent().getChannelId());
    }
}
