package com.symerex.client.connect.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.cymevan.SectionsBaseFragment;
import app.ui.terms.ShortTermsFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.start.StartApp;
import com.symerex.client.connect.tv.settings.SettingsFragment;
import com.symerex.client.connect.tv.settings.profiles.ProfileSettingsDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The TV start in the real app against the stand-in: TVMainActivity signs in by the home address, then its
 * sign-in sequence asks for the terms and who is watching, and the home opens; the remote's keys reach the settings
 * and the menu.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the first start asks for the terms; the account then has them accepted
public class TvShellJobsAppTest {
    private org.robolectric.android.controller.ActivityController<TVMainActivity> launched;
    private TVMainActivity activity;
    private com.symerex.client.util.SeriesCallback buildOptions;

    @org.junit.Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();

    @Before
    public void setUp() throws Exception {
        if (test.getMethodName().startsWith("withoutAPin")) StubApp.dataWith("account.json", a -> a.remove("pin"));
        boolean ottSignUp = test.getMethodName().startsWith("withOttSignUp");
        if (ottSignUp) {
            StubServer.superAggregationForTest(true);
            StubServer.ottSignupForTest(true);
        }
        StubApp.loadClientConfig(StubApp.start());
        buildOptions = com.symerex.client.util.DefaultOptions.INSTANCE.getDefaults();   // the app's, set at its creation
        if (ottSignUp) {   // a build with the OTT sign-up option, read at the sign-in sequence
            com.symerex.client.util.SeriesCallback o = buildOptions;
            com.symerex.client.util.DefaultOptions.INSTANCE.setDefaults(new com.symerex.client.util.SeriesCallback(o.getEnabled(), o.isManaged(),
                    o.getOffline(), o.isChameleonBuild(), true, o.getSupportsBte1(), o.getShowAllEntries(), o.getNoInternetSettingAlertEnabled(),
                    o.isPlayStore(), o.getKillAppOnError()));
        }
        launched = Robolectric.buildActivity(TVMainActivity.class).setup();
        activity = launched.get();
    }

    @After
    public void tearDown() {
        playback.SignedInApp.releasePlayers();   // the players this test left playing (their events would reach the next test's app)
        if (buildOptions != null) com.symerex.client.util.DefaultOptions.INSTANCE.setDefaults(buildOptions);
        StubServer.superAggregationForTest(false);
        StubServer.ottSignupForTest(false);
        featureflags.FeatureFlagStore.INSTANCE.getCache().remove("enable_privacy_policy");   // the flags' cache outlives the app
        StubServer.stop();
        System.clearProperty("stubserver.data");
        // the alerts this app left queued behind its shown one: the alert manager is a static the next test's app shares
        alert.AlertDialogBase.manager.getQueuedAlerts().clear();
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 90_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StubApp.pause();
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    public static Fragment screen(TVMainActivity activity) {
        return activity.getController().uiController.getCurrentFragment();
    }

    private static AlertDialog whoIsWatching(TVMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileSettingsDialog && ((ProfileSettingsDialog) f).getDialog() != null) {
                return (AlertDialog) ((ProfileSettingsDialog) f).getDialog();
            }
        }
        return null;
    }

    /**
     * As a user goes through the TV start's sign-in sequence: the terms (accepted with their button, when the account
     * has not accepted them yet), then "Who's watching?", where the profile named {@code nickName} is picked; returns
     * the home screen it ends on.
     */
    public static SectionsBaseFragment signIn(TVMainActivity activity, String nickName) {
        pick(activity, nickName);
        // the start's emergency alert (the stand-in's eas-1) shows over the TV screens and closes by itself (the
        // stand-in's config sets no duration); the home is back under it
        await("the home after the pick and the start's emergency alert", () -> whoIsWatching(activity) == null
                && "eas-1".equals(AppManager.dependencies.getPreferences().preferences.getString("last_eas_alert_id", ""))
                && screen(activity) instanceof SectionsBaseFragment);
        return (SectionsBaseFragment) screen(activity);
    }

    /** {@link #signIn} up to the pick: the terms accepted when asked, then the profile {@code nickName} picked. */
    public static void pick(TVMainActivity activity, String nickName) {
        await("the terms or who is watching", () -> screen(activity) instanceof ShortTermsFragment || whoIsWatching(activity) != null);
        if (screen(activity) instanceof ShortTermsFragment) {
            screen(activity).requireView().findViewById(com.symerex.client.connect.mobile.R.id.short_terms_accept_btn).performClick();
        }
        await("who is watching", () -> whoIsWatching(activity) != null);
        ListView list = whoIsWatching(activity).getListView();
        int picked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (nickName.equals(String.valueOf(list.getAdapter().getItem(i)))) picked = i;
        }
        assertTrue(nickName + " is listed", picked >= 0);
        list.performItemClick(null, picked, picked);
    }

    /**
     * The TV start signs in, asks for the terms and who is watching; after the pick the home shows with nothing
     * stacked over it (the accepted terms closed), the pick is the active profile and the terms are not asked again.
     * The TV's location step passes without a location: no "Location unavailable" (LOC-001) shows.
     */
    @Test
    public void tvStartAsksForTheTermsAndWhoIsWatchingThenShowsTheHome() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        await("the terms", () -> screen(activity) instanceof ShortTermsFragment);
        SectionsBaseFragment home = signIn(activity, "Alex");
        assertEquals(0, activity.getController().uiController.getBackStack().size());
        assertNotNull(home.getView());
        assertEquals("prof-1", AppManager.dependencies.getProfileManager().getActiveProfileId());
        assertTrue(activity.getController().getLoginFlowController().getProfileSelectionController().getModel().isSelected());
        assertFalse("the account accepted the terms", new app.tracking.Tracker(0).showNeeded());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            com.symerex.client.connect.core.epg.EpgJobsTest.collectTexts(d.getWindow().getDecorView(), texts);
            assertFalse(String.valueOf(texts), String.join("|", texts).contains("LOC-"));
        }
    }

    /** The terms' Decline closes the app. */
    @Test
    public void tvStartAsksForTheTermsAndTheirDeclineClosesTheApp() {
        await("the terms", () -> screen(activity) instanceof ShortTermsFragment);
        screen(activity).requireView().findViewById(com.symerex.client.connect.mobile.R.id.short_terms_decline_btn).performClick();
        assertTrue("the app closes", activity.isFinishing());
    }

    /** A home row whose second card brings the first poster turns to posters and keeps its first card. */
    @Test
    public void withARowTurningToPostersTheRowKeepsItsEarlierCards() {
        SectionsBaseFragment home = signIn(activity, "Alex");
        com.symerex.client.connect.core.datasources.ContentData poster = new com.symerex.client.connect.core.datasources.ContentData();
        poster.images = java.util.List.of(new com.symerex.client.rest.data.ImageData(null, null, "poster"));
        app.aggregator.tiles.TileSection section = new app.aggregator.tiles.TileSection("Row", "row", null,
                java.util.List.of(new com.symerex.client.connect.core.datasources.ContentData(), poster), "standard");
        assertEquals(2, home.recycledViewPool.createRow(section, home.navigationTracker).getAdapter().size());
    }

    /** After the pick, the sign-in's status line (the account's FIPS code) shows over the TV main screen and then goes. */
    @Test
    public void withTheSignInTheFipsStatusLineShowsAndGoes() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        pick(activity, "Alex");
        java.util.function.Supplier<String> texts = () -> {
            java.util.List<String> shown = new java.util.ArrayList<>();
            com.symerex.client.connect.core.epg.EpgJobsTest.collectTexts(activity.getWindow().getDecorView(), shown);
            return String.join("|", shown);
        };
        await("the FIPS line", () -> texts.get().contains("FIPS: 036061"));
        await("the FIPS line gone", () -> !texts.get().contains("FIPS:"));
    }

    /** "Who's watching?" picks the second profile: the switch goes through the login controller and the home opens signed in as Sam. */
    @Test
    public void whoIsWatchingSwitchesToTheSecondProfile() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        SectionsBaseFragment home = signIn(activity, "Sam");
        // the pick closes the list at once; the switch (log out, Sam's tokens, the login sequence) then runs on and selects
        await("the switch to Sam", () -> activity.getController().getLoginFlowController().getProfileSelectionController().getModel().isSelected());
        assertEquals("prof-2", AppManager.dependencies.getProfileManager().getActiveProfileId());
        assertEquals(LoginStatus.LoggedIn, AppManager.dependencies.getLoginController().getLoginStatus());
        assertTrue("the home stays", screen(activity) == home);
        // the home loads again for Sam: Continue Watching holds Sam's recent (Glass Orchard), not Alex's (The Long Crossing)
        await("Sam's Continue Watching", () -> java.util.List.of("Glass Orchard").equals(rowTitles(home, "Continue Watching")));
    }

    /** The titles of the home's row with this header. */
    static java.util.List<String> rowTitles(SectionsBaseFragment home, String header) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; home.rowsAdapter != null && i < home.rowsAdapter.size(); i++) {
            if (!(home.rowsAdapter.get(i) instanceof androidx.leanback.widget.ListRow)) continue;
            androidx.leanback.widget.ListRow row = (androidx.leanback.widget.ListRow) home.rowsAdapter.get(i);
            if (row.getHeaderItem() == null || !header.equals(row.getHeaderItem().getName())) continue;
            for (int j = 0; j < row.getAdapter().size(); j++) {
                com.symerex.client.connect.core.datasources.ContentData item = (com.symerex.client.connect.core.datasources.ContentData) row.getAdapter().get(j);
                titles.add(item.title != null ? item.title : item.name);
            }
        }
        return titles;
    }

    /**
     * With the build's OTT sign-up option, super aggregation and the client config's sign-up page on: after the terms the
     * start's sign-in sequence shows the sign-up page (the stand-in's, for the build's carrier); once loaded it is marked
     * shown for the account, and the page's Continue (its bridge's dismissScreen) closes it and the sequence goes on to
     * who is watching and the home.
     */
    @Test
    public void withOttSignUpOnTheStartShowsTheSignUpPageAfterTheTermsThenGoesOnToTheHome() {
        await("the terms or the sign-up page", () -> screen(activity) instanceof ShortTermsFragment || screen(activity) instanceof app.profile.SignUpFragment);
        if (screen(activity) instanceof ShortTermsFragment) {   // asked unless an earlier test's start accepted them
            screen(activity).requireView().findViewById(com.symerex.client.connect.mobile.R.id.short_terms_accept_btn).performClick();
        }
        await("the sign-up page", () -> screen(activity) instanceof app.profile.SignUpFragment && screen(activity).getView() != null
                || whoIsWatching(activity) != null);   // (asked when the sign-up step is skipped)
        assertTrue("the sign-up page, not who is watching yet: " + screen(activity), screen(activity) instanceof app.profile.SignUpFragment);
        app.profile.SignUpFragment signUp = (app.profile.SignUpFragment) screen(activity);
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(signUp.webView);
        assertEquals(System.getProperty("stubserver.url") + "ott/signup/" + com.symerex.client.connect.core.util.BuildInfo.getCarrier() + ".html",
                web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(signUp.webView, web.getLastLoadedUrl(), null);   // as the WebView does with the page
        web.getWebViewClient().onPageFinished(signUp.webView, web.getLastLoadedUrl());
        String shown = "ott_signup_screen_displayed_" + AppManager.dependencies.getProfileManager().getAccountId();
        assertEquals("true", AppManager.dependencies.getPreferences().preferences.getString(shown, null));
        ((app.profile.ParentBridge) web.getJavascriptInterface("ParentInterface")).dismissScreen();   // the page's Continue
        SectionsBaseFragment home = signIn(activity, "Alex");
        assertEquals(0, activity.getController().uiController.getBackStack().size());
        assertNotNull(home.getView());
    }

    /** The app's alert showing over the screen (AlertDialogManager's), or null. */
    static AlertDialog shownAlert() {
        return alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing() ? alert.AlertState.currentDialog : null;
    }

    /** The settings key, then D-pad center on the settings row that [row] finds in the settings (focused as the remote focuses it). */
    public static void centerOnSettingsRow(TVMainActivity activity, java.util.function.Function<android.view.View, android.view.View> row) {
        StartApp.pressKey(activity, KeyEvent.KEYCODE_SETTINGS);
        await("the settings", () -> screen(activity) instanceof SettingsFragment && screen(activity).getView() != null);
        android.view.View entry = row.apply(screen(activity).requireView());
        entry.requestFocusFromTouch();
        org.robolectric.Shadows.shadowOf(activity).setCurrentFocus(entry);   // Robolectric's getCurrentFocus answers from its record
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * From the home (the start's emergency alert shows as the TV alert screen, see signIn): the start's dialog alerts
     * closed with OK as they show until none is left, which leaves the app
     * running; then the settings key and Parental Controls (the account has a PIN) on D-pad center; returns that screen.
     */
    private static Fragment parentalControls(TVMainActivity activity) {
        closeTheStartsAlerts(activity);
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.parentalControls));
        await("parental controls", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.ParentalControlsFragment && screen(activity).getView() != null);
        return screen(activity);
    }

    /** The start's dialog alerts closed with OK as they show until none is left; the app keeps running. */
    static void closeTheStartsAlerts(TVMainActivity activity) {
        await("the start's alerts, closed", () -> {
            AlertDialog shown = shownAlert();
            if (shown != null) shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return shownAlert() == null && alert.AlertDialogBase.manager.getQueuedAlerts().isEmpty();
        });
        ShadowLooper.idleMainLooper();
        assertFalse("closing a plain alert leaves the app running", activity.isFinishing());
    }

    /**
     * Settings -> Sign Out asks first; OK signs out: the tokens are gone and the home follows with nothing over it.
     * The app sent to the background and brought back signs in again at its start (the home address) and asks who
     * is watching again.
     */
    @Test
    public void withTheSettingsSignOutTheTvSignsOutAndTheNextSignInAsksWhoIsWatchingAgain() {
        signOutAndSignInAgain();
    }

    /** The sign-out and the next sign-in of the test above, from the start up to the second pick of Alex. */
    private void signOutAndSignInAgain() {
        signOut();
        launched.pause().stop();
        launched.restart().start().resume();
        await("signed in again", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        pick(activity, "Alex");
        await("Alex picked", () -> activity.getController().getLoginFlowController().getProfileSelectionController().getModel().isSelected());
    }

    /** From the start, Alex picked, then the settings' Sign Out and its OK: signed out, the home back with nothing over it. */
    private void signOut() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        closeTheStartsAlerts(activity);
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.logout));
        await("the sign-out question", () -> shownAlert() != null);
        assertEquals("Sign out", org.robolectric.Shadows.shadowOf(shownAlert()).getTitle().toString());
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("signed out, the home back", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedOut
                && screen(activity) instanceof SectionsBaseFragment && activity.getController().uiController.getBackStack().isEmpty());
        assertFalse("the tokens are gone", AppManager.dependencies.getAuthController().isAuthenticated());
    }

    /**
     * Signed out (the settings' Sign Out), Watch on the home's live program (Harbor Tonight, on ch-101) asks the player's
     * login check, which opens the login screen over the TV screen; the account's user name and password sign the TV in
     * and the TV screen asks "Who's watching?" again.
     */
    @Test
    public void withTheSettingsSignOutWatchAsksForTheSignInAndThenWhoIsWatching() {
        signOut();
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        await("the info's Watch", () -> playback.TvPlayerJobsTest.watch(activity.getWindow().getDecorView().findFocus()) != null);
        playback.TvPlayerJobsTest.watch(activity.getWindow().getDecorView().findFocus()).performClick();
        await("the details' Watch", () -> screen(activity) instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                && screen(activity).getView() != null && playback.TvPlayerJobsTest.watch(screen(activity).getView()) != null);
        playback.TvPlayerJobsTest.watch(screen(activity).getView()).performClick();
        android.content.Intent[] login = new android.content.Intent[1];
        await("the login screen", () -> {
            for (android.content.Intent n; login[0] == null && (n = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; )
                if (n.getComponent().getClassName().endsWith(".LoginActivity")) login[0] = n;
            return login[0] != null;
        });
        // the login screen comes over the TV screen, in Android's order: the TV screen pauses, the login screen resumes, the TV
        // screen stops (stopped first, the app would count as sent to the background and run its return-to-foreground login)
        launched.pause();
        android.app.Activity form = Robolectric.buildActivity(com.symerex.client.connect.mobile.login.LoginActivity.class, login[0]).setup().get();
        launched.stop();
        ((android.widget.EditText) form.findViewById(com.symerex.client.connect.mobile.R.id.username_login_editText)).setText("viewer@example.test");
        ((android.widget.EditText) form.findViewById(com.symerex.client.connect.mobile.R.id.password_login_editText)).setText("secret");
        form.findViewById(com.symerex.client.connect.mobile.R.id.login_btn).performClick();
        await("signed in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        await("the login screen closed", form::isFinishing);
        launched.restart().start().resume();
        await("who is watching", () -> whoIsWatching(activity) != null);
    }

    /**
     * After the sign-out and the next sign-in (above), with the account's purchase active (the test's own switch): Watch
     * on the home's first card (Harbor Tonight, on now on ch-101) and Watch on its details play the channel live in the
     * TV main screen's player, which outlives the sign-out.
     */
    @Test
    public void withTheSettingsSignOutAndTheNextSignInWatchPlaysTheChannelAgain() throws Exception {
        StubServer.paidForTest(true);
        try {
            signOutAndSignInAgain();
            await("the home", () -> whoIsWatching(activity) == null && screen(activity) instanceof SectionsBaseFragment);
            closeTheStartsAlerts(activity);
            StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            await("the info's Watch", () -> playback.TvPlayerJobsTest.watch(activity.getWindow().getDecorView().findFocus()) != null);
            playback.TvPlayerJobsTest.watch(activity.getWindow().getDecorView().findFocus()).performClick();
            await("the details' Watch", () -> screen(activity) instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                    && screen(activity).getView() != null && playback.TvPlayerJobsTest.watch(screen(activity).getView()) != null);
            app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
            assertNotNull("the TV main screen's player session", session);
            java.util.List<String> played = playback.TvPlayerJobsTest.playedWhilePlaying(session);
            playback.TvPlayerJobsTest.watch(screen(activity).getView()).performClick();
            await("the channel playing", () -> !played.isEmpty());
            assertEquals(java.util.List.of("HarmonicSession LIVE ch-101"), played);
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /**
     * As a TV user: the start's alerts closed with OK leave the app running; then the settings key, Parental Controls
     * (the account has a PIN) on D-pad center, and its toggle opens the PIN screen with its keypad. A wrong PIN typed
     * there is refused with the app's alert (the controls stay on) and OK clears the field; the account's PIN turns
     * the controls off (which lifts the rating limit) and the PIN screen closes back to Parental Controls.
     */
    @Test
    public void withAnAlertClosedTheSettingsKeyReachesParentalControlsWhoseToggleAsksForThePin() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        Fragment parental = parentalControls(activity);
        screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.parental_controls_toggle).performClick();
        await("the PIN screen", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.ParentalToggleFragment && screen(activity).getView() != null);
        Fragment pinScreen = screen(activity);
        android.widget.TextView pin = pinScreen.requireView().findViewById(com.symerex.client.connect.tv.R.id.parental_toggle_pin_view);
        typePin(pinScreen, "5678");
        await("the wrong PIN's refusal", () -> shownAlert() != null);
        assertEquals("Something went wrong", org.robolectric.Shadows.shadowOf(shownAlert()).getTitle().toString());
        assertTrue("the controls stay on", AppManager.dependencies.getProfileManager().isParentalControlsEnabled());
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("OK clears the PIN", "", pin.getText().toString());
        com.symerex.client.rest.data.VideoOnDemandData rated = new com.symerex.client.rest.data.VideoOnDemandData();
        rated.id = "v-603";
        rated.child_protection_rating = "R";   // above the stand-in's limit (its config blocks the ratings above TV-14)
        assertTrue("the controls on block an R title", com.symerex.client.connect.core.parental.ParentalControls.isContentBlocked(
                com.symerex.client.connect.core.datasources.ContentDataMapper.fromVod(rated)));
        typePin(pinScreen, "1234");
        await("the controls turned off", () -> !AppManager.dependencies.getProfileManager().isParentalControlsEnabled());
        assertFalse("turned off, the rating limit is lifted", com.symerex.client.connect.core.parental.ParentalControls.isContentBlocked(
                com.symerex.client.connect.core.datasources.ContentDataMapper.fromVod(rated)));
        await("the PIN screen closed, back to parental controls", () -> screen(activity) == parental && parental.getView() != null && !pinScreen.isAdded());
    }

    /**
     * Parental Controls -> Change PIN: the current PIN, then the new one on the create screen and again on the confirm
     * screen; the new PIN becomes the account's and the screens close back to Parental Controls.
     */
    @Test
    public void withTheSettingsParentalControlsChangePinTakesTheCurrentPinThenTheNewOneTwice() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        Fragment parental = parentalControls(activity);
        parental.requireView().findViewById(com.symerex.client.connect.tv.R.id.parental_controls_first_option).performClick();
        await("the change PIN screen", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.ChangePinFragment && screen(activity).getView() != null);
        typePin(screen(activity), "1234");
        await("the create PIN screen", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.CreatePinFragment && screen(activity).getView() != null);
        typePin(screen(activity), "5678");
        await("the confirm PIN screen", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment && screen(activity).getView() != null);
        com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment confirm = (com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment) screen(activity);
        typePin(confirm, "5678");
        await("back to parental controls", () -> screen(activity) == parental && parental.getView() != null);
        ShadowLooper.idleMainLooper();
        assertFalse("the confirm PIN screen closed with it", confirm.isAdded());
        java.util.concurrent.atomic.AtomicReference<Object> checked = new java.util.concurrent.atomic.AtomicReference<>();
        confirm.parentalControlsUseCase.model.verifyPin("5678").subscribe(checked::set, checked::set);
        await("the new PIN's check", () -> checked.get() != null);
        assertEquals("the new PIN is the account's", Boolean.TRUE, checked.get());
    }

    /**
     * An account without a PIN (the test's data): Parental Controls opens Create a PIN; the PIN typed there and again on
     * the confirm screen becomes the account's, and Parental Controls then opens the controls, not Create a PIN again.
     */
    @Test
    public void withoutAPinTheSettingsParentalControlsCreatesOneAndThenOpensTheControls() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        closeTheStartsAlerts(activity);
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.parentalControls));
        await("the create PIN screen", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.CreatePinFragment && screen(activity).getView() != null);
        typePin(screen(activity), "4321");
        await("the confirm PIN screen", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment && screen(activity).getView() != null);
        typePin(screen(activity), "4321");
        await("back to the settings", () -> screen(activity) instanceof SettingsFragment && screen(activity).getView() != null);
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.parentalControls));
        await("parental controls", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.ParentalControlsFragment && screen(activity).getView() != null);
    }

    /** The settings' profile row: D-pad center on Sam switches to Sam, who stays signed in. */
    @Test
    public void withTheSettingsProfileRowTheRemoteSwitchesToTheSecondProfile() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        centerOnSettingsRow(activity, settings -> com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(settings, "Sam"));
        await("the switch to Sam", () -> "prof-2".equals(AppManager.dependencies.getProfileManager().getActiveProfileId())
                && AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn
                && activity.getController().getLoginFlowController().getProfileSelectionController().getModel().isSelected());
    }

    /**
     * The settings' Profile entry: the stand-in's admin profile (Alex) has no picture, so it opens the profile education
     * screen, whose Set Up Profile goes on to the profile screen (the profile list), a row for each of the account's profiles.
     */
    @Test
    public void withTheSettingsProfileEntryTheProfileEducationLeadsToTheProfileList() {
        android.view.View list = profileList().requireView();
        assertNotNull(com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(list, "Alex"));
        assertNotNull(com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(list, "Sam"));
    }

    /**
     * The profile list (as above): Sam's Details, a new name and Save rename the profile; Add profile, a name and Save add
     * one; its Details' Remove profile removes it. Each returns to the list, which shows the account's profiles then.
     */
    @Test
    public void withTheSettingsProfileListDetailsSaveRenamesAddProfileAddsAndRemoveRemoves() {
        profileDetails(profileList(), "Sam").performClick();
        await("Sam's details", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment && screen(activity).getView() != null);
        saveName("Samuel");
        await("the list with Samuel", () -> screen(activity) instanceof profile.ProfileFragment && screen(activity).getView() != null
                && profileDetails(screen(activity), "Samuel") != null);
        screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.profile_list_add).performClick();
        await("the new profile", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment && screen(activity).getView() != null);
        saveName("Robin");
        await("the list with Robin", () -> screen(activity) instanceof profile.ProfileFragment && screen(activity).getView() != null
                && profileDetails(screen(activity), "Robin") != null);
        profileDetails(screen(activity), "Robin").performClick();
        await("Robin's details", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment && screen(activity).getView() != null);
        screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.profile_details_remove).performClick();
        await("the list without Robin", () -> screen(activity) instanceof profile.ProfileFragment && screen(activity).getView() != null
                && profileDetails(screen(activity), "Samuel") != null && profileDetails(screen(activity), "Robin") == null);
    }

    /** Sam's details, a new name, Save and at once Back: the list shown stays when the rename has gone through. */
    @Test
    public void withTheSettingsProfileListBackRightAfterSaveStaysOnTheList() {
        profileDetails(profileList(), "Sam").performClick();
        await("Sam's details", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment && screen(activity).getView() != null);
        saveName("Samuel");
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("the rename", () -> "Samuel".equals(AppManager.dependencies.getProfileManager().getProfile("prof-2").user_nick_name));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof profile.ProfileFragment);
    }

    /** From the start signed in as Alex: the settings' Profile entry, the profile education's Set Up Profile; returns the profile list. */
    private Fragment profileList() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.profileSetting));
        await("the profile education", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.profiles.ProfileUserEducationFragment
                && screen(activity).getView() != null);
        screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.profile_education_continue).performClick();
        await("the profile list", () -> screen(activity) instanceof profile.ProfileFragment && screen(activity).getView() != null);
        return screen(activity);
    }

    /** The profile list's Details button of the profile named {@code name}, or null. */
    private static android.view.View profileDetails(Fragment list, String name) {
        android.view.ViewGroup rows = list.requireView().findViewById(com.symerex.client.connect.tv.R.id.profile_list_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView shown = rows.getChildAt(i).findViewById(com.symerex.client.connect.tv.R.id.profile_row_name);
            if (name.contentEquals(shown.getText())) return rows.getChildAt(i).findViewById(com.symerex.client.connect.tv.R.id.profile_row_details);
        }
        return null;
    }

    /** On the profile details: {@code name} typed into the name field, then Save. */
    private void saveName(String name) {
        android.view.View details = screen(activity).requireView();
        ((android.widget.EditText) details.findViewById(com.symerex.client.connect.tv.R.id.profile_details_name)).setText(name);
        details.findViewById(com.symerex.client.connect.tv.R.id.profile_details_save).performClick();
    }

    /**
     * The settings key, Legal: with the stand-in's config (enable_nielsen_logging) and the app's flags, the legal list
     * shows "Do Not Sell My Personal Information" beside the privacy and third-party rows; that row opens the
     * do-not-sell switches (DNSFragment, on the DNS source the graph gives), both Off, and the local switch turns
     * both On. With the app's enable_privacy_policy flag on, "Terms of Use" shows too and opens its legal text
     * (ScreenDetailFragment tv_eula).
     */
    @Test
    public void withTheSettingsKeyLegalsDoNotSellOpensTheDoNotSellSwitches() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        featureflags.FeatureFlagStore.INSTANCE.getCache().put("enable_privacy_policy", true);   // off in the app's feature_flags.json
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.legal));
        await("legal", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.legal.LegalFragment && screen(activity).getView() != null);
        android.view.View legal = screen(activity).requireView();
        for (int row : new int[] {com.symerex.client.connect.tv.R.id.legal_personal_information, com.symerex.client.connect.tv.R.id.legal_privacy_center_item,
                com.symerex.client.connect.tv.R.id.legal_privacy_policy_item, com.symerex.client.connect.tv.R.id.legal_third_copyright_item,
                com.symerex.client.connect.tv.R.id.legal_usage_item}) {
            assertEquals(android.view.View.VISIBLE, legal.findViewById(row).getVisibility());
        }
        legal.findViewById(com.symerex.client.connect.tv.R.id.legal_personal_information).performClick();
        await("the do-not-sell switches", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.ScreenDetailFragment && screen(activity).isAdded()
                && screen(activity).getChildFragmentManager().findFragmentById(com.symerex.client.connect.tv.R.id.legal_detail_container) != null
                && screen(activity).getChildFragmentManager().findFragmentById(com.symerex.client.connect.tv.R.id.legal_detail_container).getView() != null);
        ShadowLooper.idleMainLooper();
        com.symerex.client.connect.tv.settings.legal.DNSFragment dns = (com.symerex.client.connect.tv.settings.legal.DNSFragment)
                screen(activity).getChildFragmentManager().findFragmentById(com.symerex.client.connect.tv.R.id.legal_detail_container);
        assertEquals("Off", dns.localDnsSwitch.getText().toString());
        assertEquals("Off", dns.globalDnsSwitch.getText().toString());
        dns.localDnsSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("On", dns.localDnsSwitch.getText().toString());
        assertEquals("On", dns.globalDnsSwitch.getText().toString());
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("legal again", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.legal.LegalFragment && screen(activity).isResumed());
        android.widget.TextView terms = screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.legal_usage_item);
        assertEquals("Terms of Use", terms.getText().toString());
        terms.performClick();
        await("the terms of use", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.ScreenDetailFragment && screen(activity).isResumed()
                && "tv_eula".equals(screen(activity).requireArguments().getString(com.symerex.client.connect.tv.settings.ScreenDetailFragment.SCREEN_NAME_ARGUMENT_KEY)));
    }

    /** The settings key, Legal: Privacy Center, Privacy Policy and Third-Party Notices each show their text (the dictionary's "<type>_text"). */
    @Test
    public void withTheSettingsKeyLegalsPrivacyAndThirdPartyPagesShowTheirTexts() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.legal));
        java.util.Map<Integer, String> pages = java.util.Map.of(com.symerex.client.connect.tv.R.id.legal_privacy_center_item, "Privacy Center: ",
                com.symerex.client.connect.tv.R.id.legal_privacy_policy_item, "Privacy Policy: ", com.symerex.client.connect.tv.R.id.legal_third_copyright_item, "Third-Party Notices: ");
        for (java.util.Map.Entry<Integer, String> page : pages.entrySet()) {
            await("legal", () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.legal.LegalFragment && screen(activity).isResumed());
            screen(activity).requireView().findViewById(page.getKey()).performClick();
            await(page.getValue(), () -> screen(activity) instanceof com.symerex.client.connect.tv.settings.ScreenDetailFragment && screen(activity).isResumed());
            android.view.View text = ((android.view.ViewGroup) screen(activity).requireView()).getChildAt(0);
            assertTrue(((android.widget.TextView) text).getText().toString().startsWith(page.getValue()));
            StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * A search link (the start's link step) opens the TV search screen; choosing its first result (the TV section's
     * first show) opens that show's TV details, not a phone screen.
     */
    @Test
    public void withASearchLinkTheFirstResultOpensItsTvDetails() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        launched.pause().newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://navigate/search?q=harbor"))).resume();
        await("the search results", () -> screen(activity) instanceof com.symerex.client.connect.tv.search.SearchFragment && screen(activity).getView() != null
                && !((com.symerex.client.connect.tv.search.SearchFragment) screen(activity)).getSections().isEmpty());
        com.symerex.client.connect.core.datasources.ContentData first = ((com.symerex.client.connect.tv.search.SearchFragment) screen(activity)).getSections().get(0).getItems().get(0);
        android.view.ViewGroup results = screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.search_results);
        for (int i = results.getChildCount() - 1; i >= 0; i--) {
            if (results.getChildAt(i).isFocusable() && first.name.equals(((android.widget.TextView) results.getChildAt(i)).getText().toString())) results.getChildAt(i).performClick();
        }
        await("the show's TV details", () -> screen(activity) instanceof app.details.DetailsFragment);
        assertEquals(first.id, screen(activity).requireArguments().getString("refid"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** Types {@code pin} on a TV PIN screen's keypad, key by key. */
    public static void typePin(Fragment pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(
                    pinScreen.requireView().findViewById(com.symerex.client.connect.tv.R.id.container), String.valueOf(digit)).performClick();
        }
    }

    /**
     * With the remote: the menu key on the home lays no second home over it (the menu, the screens over the player, shows
     * already); the settings key opens the settings and back returns to the home; back there hides the home over the
     * player (full screen), where the menu key shows it again.
     */
    @Test
    public void withTheRemoteTheMenuKeyShowsTheScreensOverThePlayerAndTheSettingsKeyTheSettings() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        SectionsBaseFragment home = signIn(activity, "Alex");
        StartApp.pressKey(activity, KeyEvent.KEYCODE_MENU);
        ShadowLooper.idleMainLooper();
        assertEquals("the home, nothing over it", home, screen(activity));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_SETTINGS);
        await("the settings", () -> screen(activity) instanceof SettingsFragment);
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("back to the home", () -> screen(activity) == home);
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("the home hidden over the player", home::isHidden);
        StartApp.pressKey(activity, KeyEvent.KEYCODE_MENU);
        await("the home shown again", () -> !home.isHidden());
        assertEquals(home, screen(activity));
    }

    /** The settings link (the start's link step) opens the settings. */
    @Test
    public void withTheSettingsLinkTheSettingsOpen() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        launched.pause().newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://navigate/settings"))).resume();
        await("the settings", () -> screen(activity) instanceof SettingsFragment && screen(activity).isVisible());
    }

    /**
     * The settings link lays the settings over the recording settings (Manage Recordings, as the recording quota
     * allows): back shows them with their usage meter, and back again the home.
     */
    @Test
    public void withTheSettingsLinkBackShowsManageRecordingsThenTheHome() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        SectionsBaseFragment home = signIn(activity, "Alex");
        launched.pause().newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://navigate/settings"))).resume();
        await("the settings", () -> screen(activity) instanceof SettingsFragment && screen(activity).isVisible());
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("manage recordings' usage meter", () -> screen(activity) instanceof app.recording.series.ManageRecordingsFragment2 && screen(activity).isVisible()
                && ((android.widget.TextView) screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.usageMeterPrimaryText)).getText().toString().endsWith(" hours used"));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("the home shown", () -> screen(activity) == home && home.isVisible());
    }

    /**
     * The remote's apps key opens the apps screen (AppsFragment): its row lists the device's TV launcher apps, read by the
     * row's service (LaunchItemsManager), without this app; a card's click launches its app.
     */
    @Test
    public void withTheRemoteTheAppsKeyOpensTheAppsRowWithTheDevicesTvApps() {
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LEANBACK_LAUNCHER);
        for (String pkg : new String[] {activity.getPackageName(), "org.example.tvgames"}) {
            android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
            app.activityInfo = new android.content.pm.ActivityInfo();
            app.activityInfo.packageName = pkg;
            app.activityInfo.name = pkg + ".Main";
            app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            app.activityInfo.applicationInfo.packageName = pkg;
            app.nonLocalizedLabel = pkg;
            org.robolectric.Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, app);
        }
        StartApp.bindAppsService(activity.getApplication());
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        signIn(activity, "Alex");
        StartApp.pressKey(activity, KeyEvent.KEYCODE_ALL_APPS);
        await("the apps row", () -> screen(activity) instanceof com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment
                && ((com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment) screen(activity)).getRowsAdapter() != null && ((com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment) screen(activity)).getRowsAdapter().size() > 0);
        androidx.leanback.widget.ObjectAdapter apps = ((androidx.leanback.widget.ListRow) ((com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment) screen(activity)).getRowsAdapter().get(0)).getAdapter();
        assertEquals(1, apps.size());
        app.launcher.AppEntry game = (app.launcher.AppEntry) apps.get(0);
        assertEquals("org.example.tvgames", game.getLabel().toString());
        await("its card", () -> card(screen(activity).requireView(), game) != null);
        card(screen(activity).requireView(), game).performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("org.example.tvgames.Main", started.getComponent().getClassName());
    }

    /** The view of the first card in {@code root}'s leanback rows whose item is {@code item}. */
    private static android.view.View card(android.view.View root, Object item) {
        if (root.getParent() instanceof androidx.leanback.widget.BaseGridView) {
            Object holder = ((androidx.leanback.widget.BaseGridView) root.getParent()).getChildViewHolder(root);
            if (holder instanceof androidx.leanback.widget.ItemBridgeAdapter.ViewHolder && ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getItem() == item) {
                return ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getViewHolder().view;
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = card(((android.view.ViewGroup) root).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The views of {@code root}'s leanback rows that show a card of {@code type}. */
    private static android.view.View card(android.view.View root, com.symerex.client.connect.core.datasources.ContentData.Type type) {
        return card(root, item -> item.type == type);
    }

    /** The view of the first card in {@code root}'s leanback rows or grids whose item {@code which} takes. */
    public static android.view.View card(android.view.View root, java.util.function.Predicate<com.symerex.client.connect.core.datasources.ContentData> which) {
        if (root.getParent() instanceof androidx.leanback.widget.BaseGridView) {
            Object holder = ((androidx.leanback.widget.BaseGridView) root.getParent()).getChildViewHolder(root);
            Object item = holder instanceof androidx.leanback.widget.ItemBridgeAdapter.ViewHolder ? ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getItem() : null;
            if (item instanceof com.symerex.client.connect.core.datasources.ContentData && which.test((com.symerex.client.connect.core.datasources.ContentData) item)) {
                return ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getViewHolder().view;
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = card(((android.view.ViewGroup) root).getChildAt(i), which);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static java.util.List<String> titles(SectionsBaseFragment page, int row) {
        java.util.List<String> names = new java.util.ArrayList<>();
        androidx.leanback.widget.ObjectAdapter items = ((androidx.leanback.widget.ListRow) page.rowsAdapter.get(row)).getAdapter();
        for (int i = 0; i < items.size(); i++) names.add(((com.symerex.client.connect.core.datasources.ContentData) items.get(i)).name);
        return names;
    }

    /**
     * The home's Networks row: a network's card opens its network page (PlaybackBaseFragment.openNetworkDetails,
     * NetworkFragment), whose rows hold only what airs on that network's channels.
     */
    @Test
    public void withTheHomesNetworksRowANetworkCardOpensTheNetworksPage() {
        await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        SectionsBaseFragment home = signIn(activity, "Alex");
        await("the home's rows", () -> home.rowsAdapter != null && home.rowsAdapter.size() == 6);
        assertTrue("Summit Media's game is on now", titles(home, 0).contains("Summit Football Live"));
        home.modules.getRowsSupportFragment().setSelectedPosition(5, false);   // the user moves down to the Networks row
        await("the network cards", () -> card(home.requireView(), com.symerex.client.connect.core.datasources.ContentData.Type.NETWORK) != null);
        card(home.requireView(), com.symerex.client.connect.core.datasources.ContentData.Type.NETWORK).performClick();   // Harbor Networks
        await("the network's page", () -> screen(activity) instanceof network.NetworkFragment
                && ((SectionsBaseFragment) screen(activity)).rowsAdapter != null && ((SectionsBaseFragment) screen(activity)).rowsAdapter.size() == 2);
        SectionsBaseFragment page = (SectionsBaseFragment) screen(activity);
        assertEquals("net-harbor", page.networkId);
        assertTrue(titles(page, 0).contains("Harbor Tonight"));
        assertFalse("another network's program", titles(page, 0).contains("Summit Football Live"));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_BACK);
        await("back to the home", () -> screen(activity) == home);
    }
}
