package com.symerex.client.connect.core.login;

import android.app.Application;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.start.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The login jobs through the app's own login controller against the stand-in: the start's sign-in, log out, profile switch. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IdentityJobsTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The answer of a call whose result the app posts to the main thread (which the test runs meanwhile). */
    @SuppressWarnings("unchecked")
    private static <T> T result(io.reactivex.rxjava3.core.Single<T> single) {
        AtomicReference<Object> out = new AtomicReference<>();
        single.subscribe(out::set, out::set);
        await(() -> out.get() != null);
        if (out.get() instanceof Throwable) throw new AssertionError((Throwable) out.get());
        return (T) out.get();
    }

    /** The start's restore step signs in by the home address; its login sequence asks for location and goes on once the user allows it. */
    @Test
    public void phoneStartSignsInAndGoesOnOnceLocationIsAllowed() throws Exception {
        StartApp.writeBaseUrlBeforeStart(StubServer.start());
        Application app = StubApp.freshApp();
        StartApp.online(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission() != null);
        assertFalse("the start waits for the user's answer", activity.ready);
        StartApp.answerPermissionPrompt(activity, true);
        await(() -> activity.ready);
        LoginController login = AppManager.dependencies.getLoginController();
        assertEquals(LoginStatus.LoggedIn, login.getLoginStatus());
        assertEquals("prof-1", AppManager.dependencies.getProfileManager().getActiveProfileId());
    }

    /** A tablet's start: its location step goes on as a phone's (the checker takes both alike), so it signs in with no "Location unavailable" (LOC-001). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void tabletStartGetsItsLocationAndSignsInWithoutTheLocationError() throws Exception {
        StartApp.writeBaseUrlBeforeStart(StubServer.start());
        Application app = StubApp.freshApp();
        StartApp.online(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppManager.isTablet());
        await(() -> org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission() != null);
        StartApp.answerPermissionPrompt(activity, true);
        await(() -> activity.ready);
        assertEquals(LoginStatus.LoggedIn, AppManager.dependencies.getLoginController().getLoginStatus());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            assertFalse(texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("LOC-")));
    }

    /** A wrong password at the phone's login screen: the backend refuses it (IDAM4013) and the screen shows the app's wrong-credentials message. */
    @Test
    public void aWrongPasswordGetsTheLoginScreensWrongCredentialsMessage() {
        StubApp.start();
        android.app.Activity login = Robolectric.buildActivity(com.symerex.client.connect.mobile.login.LoginActivity.class).setup().get();
        android.widget.EditText password = login.findViewById(com.symerex.client.connect.mobile.R.id.password_login_editText);
        ((android.widget.EditText) login.findViewById(com.symerex.client.connect.mobile.R.id.username_login_editText)).setText("viewer@example.test");
        password.setText("not-the-password");
        login.findViewById(com.symerex.client.connect.mobile.R.id.login_btn).performClick();
        await(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()
                && texts(alert.AlertState.currentDialog.getWindow().getDecorView()).contains("Invalid sign-in"));
        assertTrue(texts(alert.AlertState.currentDialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("The user name or password is not valid.")));
        assertEquals("The user name or password is incorrect, or the account has no access.", String.valueOf(password.getError()));
        // its OK opens the sign-in help details: each label before its own value
        Object invalid = alert.AlertState.currentDialog;
        alert.AlertState.currentDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> alert.AlertState.currentDialog != invalid && alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing());
        java.util.List<String> details = texts(alert.AlertState.currentDialog.getWindow().getDecorView());
        assertTrue(details.toString(), details.contains("Error details"));
        String message = details.stream().filter(t -> t.contains("App version : ")).findFirst().orElse("");
        assertTrue(details.toString(), message.contains("\nAndroid version : " + android.os.Build.VERSION.RELEASE + "\n"));
        assertTrue(message, message.endsWith("\nError code : AUTH-010-401-[IDAM4013]"));
    }

    /** A suspended account (the backend's profile answer carries its status): the start's sign-in shows the app's suspended-account alert and goes no further. */
    @Test
    public void aSuspendedAccountGetsTheSuspendedAlertAtTheStart() throws Exception {
        StubApp.dataWith("account.json", a -> a.addProperty("status", "suspended"));
        startStopsAtTheAlert("Account suspended", "This account has been suspended.");
    }

    /** A lite account (its profiles' ux-mode) on a phone, which has no lite support: the start's login sequence shows the app's limited-access alert. */
    @Test
    public void aLiteAccountOnAPhoneGetsTheLimitedAccessAlertAtTheStart() throws Exception {
        StubApp.dataWith("account.json", a -> a.getAsJsonArray("profiles").forEach(p -> p.getAsJsonObject().add("extended_property",
                com.google.gson.JsonParser.parseString("[{\"name\":\"ux-mode\",\"value\":\"lite\"}]"))));
        startStopsAtTheAlert("Limited access", "Some features are not available on this account.");
    }

    /**
     * The phone's start on the stand-in's data as set: the sign-in stops at the alert {@code title} (its message starts with
     * {@code message}); OK, as the user closes it, ends the login signed out (a login left pending would take the JVM's later logins).
     */
    private static void startStopsAtTheAlert(String title, String message) throws Exception {
        try {
            StartApp.writeBaseUrlBeforeStart(StubServer.start());
            Application app = StubApp.freshApp();
            StartApp.online(app);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            await(() -> org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission() != null);
            StartApp.answerPermissionPrompt(activity, true);
            await(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()
                    && texts(alert.AlertState.currentDialog.getWindow().getDecorView()).contains(title));
            assertTrue(texts(alert.AlertState.currentDialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(message)));
            assertFalse("the start goes no further", activity.ready);
            alert.AlertState.currentDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedOut);
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /**
     * Away from home (the account has no home address: the stand-in refuses the sign-in by address and answers the profiles'
     * home_indicator "no") with the profiles' out-of-home right blocked: the start ends signed out; the app's sign-in request
     * (tryToLogin, as its player's login check and "Sign in again" call it) opens the login screen, and the password's login
     * sequence stops at the "Away from home" alert (OOHModeCheckTask) over that screen.
     */
    @Test
    public void awayFromHomeAPasswordSignInGetsTheAwayFromHomeAlert() throws Exception {
        StubApp.dataWith("account.json", a -> {
            a.getAsJsonObject("location").add("home_ips", new com.google.gson.JsonArray());
            a.getAsJsonArray("profiles").forEach(p -> p.getAsJsonObject().add("extended_property",
                    com.google.gson.JsonParser.parseString("[{\"name\":\"ooh-mode\",\"value\":\"blocked\"}]")));
        });
        try {
            StartApp.writeBaseUrlBeforeStart(StubServer.start());
            Application app = StubApp.freshApp();
            StartApp.online(app);
            org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = main.get();
            // the start's run of its steps (the restore's sign-in by address, refused) has ended
            await(() -> activity.ready && AppManager.getAppLifecycle().getStartup().getStartupSubject().hasCompleted());
            LoginController login = AppManager.dependencies.getLoginController();
            assertEquals(LoginStatus.LoggedOut, login.getLoginStatus());
            login.tryToLogin(s -> kotlin.Unit.INSTANCE);
            android.content.Intent[] screen = new android.content.Intent[1];
            await(() -> {
                for (android.content.Intent n; screen[0] == null && (n = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null; )
                    if (n.getComponent().getClassName().endsWith(".LoginActivity")) screen[0] = n;
                return screen[0] != null;
            });
            main.pause();   // the login screen comes over the main screen, as on a device
            android.app.Activity form = Robolectric.buildActivity(com.symerex.client.connect.mobile.login.LoginActivity.class, screen[0]).setup().get();
            ((android.widget.EditText) form.findViewById(com.symerex.client.connect.mobile.R.id.username_login_editText)).setText("viewer@example.test");
            ((android.widget.EditText) form.findViewById(com.symerex.client.connect.mobile.R.id.password_login_editText)).setText("secret");
            form.findViewById(com.symerex.client.connect.mobile.R.id.login_btn).performClick();
            await(() -> org.robolectric.Shadows.shadowOf(form).getLastRequestedPermission() != null);
            StartApp.answerPermissionPrompt(form, true);
            await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> texts(d.getWindow().getDecorView()).contains("Away from home")));
            assertFalse(AppManager.dependencies.getProfileManager().isUserInHome());
            assertTrue(AppManager.dependencies.getProfileManager().isUserRestrictedInOOH());
            assertFalse("the sign-in goes no further", login.getLoginStatus() == LoginStatus.LoggedIn);
        } finally {
            System.clearProperty("stubserver.data");
            // the alert's close sends the app's close broadcast (its activities finish) and the login sequence stays stopped on
            // the process's one login thread, which a closed app's process would end: ended here, the login ends signed out
            Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Login thread")).forEach(Thread::interrupt);
            await(() -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedOut);
        }
    }

    /** A kept session logs in (token refresh and the login sequence), and logging out ends it and forgets the tokens. */
    @Test
    public void logInWithTheKeptSessionThenLogOut() throws Exception {
        StubApp.signedIn();
        LoginController login = AppManager.dependencies.getLoginController();
        AtomicReference<LoginStatus> status = new AtomicReference<>();
        login.tryToLogin(s -> { status.set(s); return kotlin.Unit.INSTANCE; });
        await(() -> status.get() != null);
        assertEquals(LoginStatus.LoggedIn, status.get());

        boolean[] out = new boolean[1];
        login.interactiveLogOut(() -> { out[0] = true; return kotlin.Unit.INSTANCE; });
        await(() -> out[0]);
        assertEquals(LoginStatus.LoggedOut, login.getLoginStatus());
        assertFalse(login.getAuthController().isAuthenticated());
    }

    /** Switching to the account's other profile logs out of the first and back in as the second. */
    @Test
    public void switchToTheOtherProfile() throws Exception {
        StubApp.signedIn();
        LoginController login = AppManager.dependencies.getLoginController();
        AtomicReference<LoginStatus> status = new AtomicReference<>();
        login.tryToLogin(s -> { status.set(s); return kotlin.Unit.INSTANCE; });
        await(() -> status.get() != null);
        ProfileManager profiles = AppManager.dependencies.getProfileManager();
        String other = null;
        for (com.symerex.client.rest.data.Profile p : profiles.getLoadedProfiles()) {
            if (!p.profile_id.equals(profiles.getActiveProfileId())) other = p.profile_id;
        }
        assertNotNull("the account has a second profile", other);
        assertEquals(LoginStatus.LoggedIn, result(login.switchActiveProfile(other, false)));
        assertEquals(other, profiles.getActiveProfileId());
        assertTrue(login.getAuthController().isAuthenticated());
    }

    /** The PIN screens' model: a wrong PIN is refused, the right one passes; the parental switch turns the account's controls off and on again. */
    @Test
    public void parentalPinAndSwitch() throws Exception {
        Application app = StubApp.signedIn();
        com.symerex.client.rest.MobiRestConnector rest = AppManager.dependencies.getRestConnector();
        com.symerex.client.connect.core.parental.ParentalControlsModel model = new com.symerex.client.connect.core.parental.ParentalControlsModel(
                app, rest.getCoreServices(), rest.getNewService(com.symerex.client.rest.AuthManagerServiceApi.class),
                AppManager.dependencies.getAuthController(), AppManager.dependencies.getProfileManager());
        assertTrue(result(model.verifyPin("1234")));
        assertFalse("a wrong PIN is refused", result(model.verifyPin("0000").onErrorReturnItem(false)));
        assertTrue("the account's controls are on", model.isParentalControlEnabled());
        result(model.updateParentalControlRating().toSingleDefault(true));
        assertFalse("turned off", model.isParentalControlEnabled());
        result(model.updateParentalControlRating().toSingleDefault(true));
        assertTrue("turned on again", model.isParentalControlEnabled());
    }

    /** The phone's main screen, signed in (the start's restore of the kept session), with the side menu opened as the user swipes it open. */
    static MainActivity signedInMainScreen() throws Exception {
        MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        assertEquals(LoginStatus.LoggedIn, AppManager.dependencies.getLoginController().getLoginStatus());
        main.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        return main;
    }

    /** The side menu's profile button lists the account's profiles; a tap on the other one switches to it. */
    @Test
    public void theSideMenuListsTheProfilesAndSwitchesToTheOtherOne() throws Exception {
        MainActivity main = signedInMainScreen();
        com.symerex.client.connect.mobile.menu.MenuLayout menu = main.menuLayout;
        assertEquals("Alex", menu.profileButton.getText().toString());
        await(() -> menu.getLoginController().getLoginStatus() == LoginStatus.LoggedIn && menu.getProfileManager().getLoadedProfiles().size() > 1);
        menu.profileButton.performClick();
        assertEquals(android.view.View.VISIBLE, menu.profileListContainer.getVisibility());
        android.widget.ListView list = menu.profileListView;
        int sam = -1;
        for (int i = 0; i < list.getCount(); i++) if ("Sam".equals(((com.symerex.client.rest.data.Profile) list.getItemAtPosition(i)).user_nick_name)) sam = i;
        list.performItemClick(null, sam, sam);
        await(() -> "Sam".contentEquals(menu.profileButton.getText()));
        assertEquals("prof-2", AppManager.dependencies.getProfileManager().getActiveProfileId());
        assertEquals(android.view.View.GONE, menu.profileListContainer.getVisibility());
    }

    private static java.util.List<String> texts(android.view.View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.TextView) out.add(String.valueOf(((android.widget.TextView) v).getText()));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The side menu's Sign out asks first ("Do you want to sign out?"); OK logs the user out and forgets the tokens. */
    @Test
    public void theSideMenusSignOutLogsOutOnceConfirmed() throws Exception {
        MainActivity main = signedInMainScreen();
        com.symerex.client.connect.mobile.menu.MenuLayout menu = main.menuLayout;
        LoginController login = AppManager.dependencies.getLoginController();
        assertEquals("Sign out", menu.actionButton.getText().toString());
        menu.actionButton.performClick();
        await(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()
                && texts(alert.AlertState.currentDialog.getWindow().getDecorView()).contains("Do you want to sign out?"));
        alert.AlertState.currentDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> login.getLoginStatus() == LoginStatus.LoggedOut);
        assertFalse(login.getAuthController().isAuthenticated());
    }

    /** An account without a PIN: the side menu's "Parental controls" asks for a new PIN, then for it again; the backend keeps it. */
    @Test
    public void withoutAPinTheSideMenusParentalEntryCreatesOne() throws Exception {
        StubApp.dataWith("account.json", a -> a.remove("pin"));
        try {
            MainActivity main = signedInMainScreen();
            await(() -> com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls") != null);
            assertFalse(AppManager.dependencies.getProfileManager().getActiveProfile().account.pin_enabled);
            for (android.view.View v = com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls"); !v.performClick(); v = (android.view.View) v.getParent()) { }
            await(() -> shownDialog("CreatePinActivity") != null);
            android.app.Dialog create = shownDialog("CreatePinActivity");
            ((android.widget.TextView) create.findViewById(com.symerex.client.connect.mobile.R.id.pin_entry_view)).setText("4321");
            await(() -> shownDialog("ConfirmPinActivity") != null);
            ((android.widget.TextView) shownDialog("ConfirmPinActivity").findViewById(com.symerex.client.connect.mobile.R.id.pin_entry_view)).setText("4321");
            // the backend took it: the confirm step goes back to a new create step (its onPinChanged)
            await(() -> shownDialog("CreatePinActivity") != null && shownDialog("CreatePinActivity") != create);
            com.symerex.client.rest.MobiRestConnector rest = AppManager.dependencies.getRestConnector();
            com.symerex.client.connect.core.parental.ParentalControlsModel model = new com.symerex.client.connect.core.parental.ParentalControlsModel(
                    main, rest.getCoreServices(), rest.getNewService(com.symerex.client.rest.AuthManagerServiceApi.class),
                    AppManager.dependencies.getAuthController(), AppManager.dependencies.getProfileManager());
            assertTrue("the new PIN is the account's", result(model.verifyPin("4321")));
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    static android.app.Dialog shownDialog(String kind) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getClass().getSimpleName().equals(kind) ? d : null;
    }
}
