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
import com.symerex.client.connect.mobile.ForceUpgradeActivity;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.vending.VendingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.di2.AppComponent;
import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start-up sequence's steps after the sign-in (AppLifecycle's third and last groups), each ending and handing on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty("stubserver.data");
        alert.AlertDialogBase.clearCurrent();
    }

    /** Runs the main looper (and lets the background work go on) until {@code done}, at most 10 s. */
    private static <T> T await(java.util.function.Supplier<T> done) {
        T value = done.get();
        for (int i = 0; i < 400 && (value == null || Boolean.FALSE.equals(value)); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
            value = done.get();
        }
        return value;
    }

    private static android.app.Dialog dialogShown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A backend minimum above this app's version: the start's version check opens the upgrade screen; the tabs do not come. */
    @Test
    public void aVersionBelowTheBackendsMinimumOpensTheForcedUpgradeFromTheStart() throws Exception {
        StubApp.dataWith("config.json", c -> c.getAsJsonObject("upgrade").addProperty("min_version", "2.0"));
        StubApp.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.content.Intent upgrade = await(() -> org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals("symerexconnect://app/upgrade?isDeepLink=false", upgrade.getDataString());
        assertFalse(main.ready);
        ForceUpgradeActivity screen = Robolectric.buildActivity(ForceUpgradeActivity.class, upgrade).setup().get();
        assertEquals("a forced upgrade offers no later", android.view.View.GONE, screen.findViewById(R.id.buttonAction2).getVisibility());
    }

    /** The stand-in's devices of the account (its device list, as the account's device screen asks it). */
    private static String devicesAtTheStandIn() throws Exception {
        java.net.URL url = new java.net.URL(System.getProperty("stubserver.url") + "core/v5/accounts/cpv/prof-1/devices.json");
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Takes the device off the account at the stand-in (as the account's device list does). */
    private static void takeOff(String id) throws Exception {
        java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("stubserver.url")
                + "core/v5/accounts/cpv/prof-1/devices.json?native_device_id=" + id).openConnection();
        delete.setRequestMethod("DELETE");
        assertTrue(delete.getResponseCode() < 300);
    }

    /** A signed-in start registers the device with the backend (the start's device step, the registration due on a first start). */
    @Test
    public void theStartRegistersTheDevice() throws Exception {
        StubApp.signedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        assertTrue(await(() -> { try { return devicesAtTheStandIn().contains(id); } catch (Exception e) { throw new AssertionError(e); } }));
    }

    /**
     * The device taken off the account at the backend (e.g. from the account's device list): the device status poll that the
     * start's registration sets going (its interval from the client config) finds it no longer active and shows the device alert.
     */
    @Test
    public void aDeviceTakenOffTheAccountGetsTheDeviceAlertAtTheNextStatusPoll() throws Exception {
        StubApp.signedIn();
        String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        rx.schedulers.TestScheduler clock = new rx.schedulers.TestScheduler();   // the polls' timers
        rx.plugins.RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(await(() -> { try { return devicesAtTheStandIn().contains(id); } catch (Exception e) { throw new AssertionError(e); } }));
            long interval = AppManager.component.getClientConfig().getLong("device_checkstatus_poll_interval");
            String title = main.getString(com.symerex.client.connect.core.R.string.device_limit_can_not_add_device_title);
            android.app.Dialog alert = null;
            for (int wait = 0; wait < 6 && alert == null; wait++)   // a poll's call and its alert can take long on a loaded machine
                alert = await(() -> {
                    // taken off at the backend; again if a registration of the start still under way put it back
                    try { if (devicesAtTheStandIn().contains(id)) takeOff(id); } catch (Exception e) { throw new AssertionError(e); }
                    clock.advanceTimeBy(interval, java.util.concurrent.TimeUnit.SECONDS);
                    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                        if (d.isShowing() && textsOf(d.getWindow().getDecorView()).contains(title)) return d;
                    return null; });
            assertNotNull("the device alert shows", alert);
        } finally {
            rx.plugins.RxJavaHooks.setOnComputationScheduler(null);
        }
    }

    /** An account at its maximum of devices (the backend's AM-108): the start's registration shows the device-limit alert and stops there. */
    @Test
    public void anAccountAtItsDeviceLimitGetsTheDeviceLimitAlert() throws Exception {
        StubApp.dataWith("account.json", a -> a.addProperty("max_devices", 1));
        StubApp.signedIn();
        MainActivity main = launcherUpBeforeTheBackendAnswers();
        android.app.Dialog alert = await(StartupJobsAppTest::dialogShown);
        assertNotNull("the device-limit alert shows", alert);
        assertTrue(textsOf(alert.getWindow().getDecorView()).contains(main.getString(com.symerex.client.connect.core.R.string.dli_title)));
        assertFalse(main.ready);
    }

    /**
     * The launcher as on a device, where its screen is up before the backend's first answer: the start's sequence (it
     * runs on RxJava 1's io scheduler) goes on once the screen has resumed. Here the stand-in may answer while
     * Robolectric still inflates the screen, and an alert queued before a screen listens is dropped (not deferrable).
     */
    private static MainActivity launcherUpBeforeTheBackendAnswers() {
        java.util.concurrent.CountDownLatch up = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.ExecutorService held = java.util.concurrent.Executors.newCachedThreadPool();
        rx.Scheduler heldIo = rx.schedulers.Schedulers.from(r -> held.execute(() -> {
            try { up.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            r.run();
        }));
        rx.plugins.RxJavaHooks.setOnIOScheduler(io -> heldIo);
        try {
            return Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            rx.plugins.RxJavaHooks.setOnIOScheduler(null);
            up.countDown();
        }
    }

    private static String textsOf(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** With the app's location check on (its flag), an account outside the backend's geofence: the start stops at a modal error. */
    @Test
    public void outsideTheGeofenceTheStartStopsAtTheLocationError() throws Exception {
        StubApp.dataWith("account.json", a -> a.getAsJsonObject("location").addProperty("in_geofence", false));
        Application app = StubApp.start();
        com.google.gson.JsonObject flags = featureflags.FeatureFlagStore.INSTANCE.getConfig().deepCopy();
        flags.addProperty("enable_location_check", true);
        featureflags.FeatureFlagStore.INSTANCE.loadFlags((AppManager) app, flags.toString());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            android.app.Dialog error = await(StartupJobsAppTest::dialogShown);
            assertNotNull("the location error shows", error);
            assertFalse(main.ready);
        } finally {
            featureflags.FeatureFlagStore.INSTANCE.loadFlags((AppManager) app, null);   // the app's own flags again
        }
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

    /**
     * The launcher's start with a kept session: its IP check learns the device's public address from the backend's echo
     * (the stand-in answers with the address the request came from) and renews the token for it; no renewal fails.
     */
    @Test
    public void theStartsIpCheckRenewsTheTokenForThePublicAddressTheBackendEchoes() throws Exception {
        StubApp.signedIn();
        java.util.List<Object> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        AppManager.component.getAuthController().addTokenStatusListener(new auth.TokenListener() {
            @Override public void onTokenRefreshed(com.symerex.client.auth.RefreshResult result) { results.add(result); }
            @Override public void onTokenRefreshFailed(com.symerex.client.auth.RefreshResult result) { results.add(result.getError()); }
            @Override public void onTokenCleared() { }
        });
        com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        assertEquals(java.net.URI.create(System.getProperty("stubserver.url")).getHost(),
                AppManager.component.echoIpCheckerProvider.get().getIp());
        await(() -> !results.isEmpty());
        for (Object r : results) assertTrue("renewed: " + r, r instanceof com.symerex.client.auth.RefreshResult);
    }

    /** A provider refresh whose fetch fails (the backend away for a moment) leaves the refreshes after the throttle's minute working. */
    @Test
    public void aFailedProviderRefreshLeavesTheNextRefreshWorking() throws Exception {
        StubApp.signedIn();
        rx.schedulers.TestScheduler clock = new rx.schedulers.TestScheduler();
        rx.plugins.RxJavaHooks.setOnComputationScheduler(s -> clock);
        rx.plugins.RxJavaHooks.setOnIOScheduler(s -> rx.schedulers.Schedulers.immediate());
        try {
            com.symerex.client.connect.core.ott.OttAppProvider provider = new com.symerex.client.connect.core.ott.OttAppProvider(
                    AppManager.component.getProfileManager(), AppManager.component.getClientConfig());
            StubServer.stop();
            provider.requestRefresh();
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            StubServer.start();
            clock.advanceTimeBy(2, java.util.concurrent.TimeUnit.MINUTES);
            provider.requestRefresh();
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertFalse(provider.getApps().isEmpty());
        } finally {
            rx.plugins.RxJavaHooks.reset();
        }
    }

    /** The launcher's start asks the backend for the device's remote-logging config on a worker (ContentRequestFactory) and keeps it. */
    @Test
    public void theStartLoadsTheDevicesRemoteLoggingConfig() throws Exception {
        com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager.setRemoteLogConfig(null);
        StubApp.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager.getRemoteLogConfig() != null);
        assertEquals(com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData.LogLevel.error,
                com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager.getRemoteLogConfig().getLog_level());
    }

    /** The launcher's client-config step loads the backend's config and saves it (the copy a start falls back to when the backend does not answer). */
    @Test
    public void theStartLoadsTheBackendsClientConfigAndSavesIt() throws Exception {
        Application app = StubApp.start();
        android.content.SharedPreferences saved = app.getSharedPreferences("saved_client_config", android.content.Context.MODE_PRIVATE);
        assertEquals(null, saved.getString("client_config_raw_json", null));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> saved.getString("client_config_raw_json", null) != null));
        assertTrue(saved.getString("client_config_raw_json", "").contains("\"location_poll_interval\":900"));
        await(() -> AppManager.component.getClientConfig().getInt("location_poll_interval") == 900);   // set after it is saved
        assertEquals(900, AppManager.component.getClientConfig().getInt("location_poll_interval"));
    }

    /** The launcher's dictionary step loads the operator's strings from the backend: the app's strings then give them (the login screen's learn-more page). */
    @Test
    public void theStartLoadsTheOperatorsDictionary() throws Exception {
        StubApp.start();
        app.disk.LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();
        assertFalse(android.webkit.URLUtil.isValidUrl(strings.resolveString(R.string.multivid_learn_more)));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> android.webkit.URLUtil.isValidUrl(strings.resolveString(R.string.multivid_learn_more))));
    }

    /** A screen that closes the app (e.g. the upgrade's close) sends CLOSE_APP: the lifecycle's receiver finishes every screen. */
    @Test
    public void theCloseAppBroadcastFinishesTheOpenScreens() throws Exception {
        StubApp.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.symerex.client.connect.core.util.ClientUtils.sendCloseAppBroadcast();
        assertTrue(await(main::isFinishing));
    }

    /** The tester's relaunch broadcast (the receivers the Application registers): the launcher starts again and the process ends. */
    @Test
    public void theTestersRelaunchBroadcastStartsTheLauncherAgain() throws Exception {
        Application app = StubApp.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new android.content.Intent(app.getString(R.string.application_restart)));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        android.content.Intent launch = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(launch.hasCategory(android.content.Intent.CATEGORY_LAUNCHER));
    }

    /** A change of the device's language (the receivers the Application registers) drops the app's cached strings. */
    @Test
    public void aLocaleChangeDropsTheCachedStrings() throws Exception {
        Application app = StubApp.start();
        app.disk.LocalizedStrings strings = AppManager.dependencyProvider.getLocalizedStrings();
        strings.lookupString("ok");
        assertFalse(strings.stringCache.isEmpty());
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_LOCALE_CHANGED));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strings.stringCache.isEmpty());
    }

    /** The start's IPv6 step asks the backend's base address with IPv6-only name lookups and keeps the answer (the stand-in's address is a literal, so it answers). */
    @Test
    public void theIpv6StepRecordsThatTheBackendAnswers() throws Exception {
        Application app = StubApp.start();
        network.Ipv6Settings.setIpv6Allowed(false);
        StubApp.run(new com.symerex.client.connect.core.sequencer.tasks.TestIpv6Connectivity(app));
        assertTrue(network.Ipv6Settings.getIpv6Allowed());
    }

    /**
     * The start puts the app's crash reporter in front of the handler there before it, the platform's: a crash goes
     * through it and on to the platform's handler, which prints it.
     */
    @Test
    public void aCrashGoesThroughTheAppsCrashReporterToTheHandlerBefore() throws Exception {
        StubApp.start();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof com.symerex.client.connect.core.CrashReporter);
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(printed, true));
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString(), printed.toString().contains("java.lang.IllegalStateException: crash"));
    }
}
