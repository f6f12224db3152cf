package com.symerex.client.connect.mobile;

import android.os.Looper;

import com.symerex.client.connect.core.AppManager;

import app.alerts.EanAlertController;
import app.alerts.EanAlertFragment;
import app.alerts.EasAlertFragment;
import app.cymevan.SectionsBaseFragment;

import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvShellJobsAppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static com.symerex.client.connect.mobile.MobileShellJobsAppTest.await;
import static com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's alerts over the main screen (a class of its own: the alert queue and the EAS controller are the app's statics). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileAlertsJobsAppTest {

    @After
    public void tearDown() {
        playback.SignedInApp.releasePlayers();   // the players this test left playing (their events would reach the next test's app)
        alert.AlertDialogBase.clearCurrent();
        StubServer.stop();
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        android.widget.TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : String.valueOf(m.getText());
    }

    /**
     * Emergency alerts start once the app is in front with a profile chosen; an alert that comes while another dialog
     * shows (here the location error) waits in the alert queue and shows when that dialog goes.
     */
    @Test
    public void anEmergencyAlertThatComesWhileADialogShowsShowsAfterIt() throws Exception {
        MainActivity main = mainScreen();
        new com.symerex.client.connect.core.location.LocationChecker(main)
                .showPermissionError(com.symerex.client.connect.core.location.LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
        await(() -> dialogText() != null && dialogText().startsWith(main.getString(R.string.no_location_generic_message)));
        android.app.Dialog location = ShadowDialog.getLatestDialog();
        AppManager.dependencies.getProfileManager().setProfileSelected(true);
        await(() -> !alert.AlertDialogBase.manager.getQueuedAlerts().isEmpty());
        assertTrue(location.isShowing());
        location.dismiss();
        // the dialog goes (its dismiss listener runs), and the queued alert follows 250 ms later
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        await(() -> "Severe thunderstorm warning for the harbor area until further notice.".equals(dialogText()));
    }

    /** A failed program details load (SimpleException MEDIA_ERROR, whose type gives no analytics category) shows its alert. */
    @Test
    public void aMediaErrorAlertShowsOverTheMainScreen() throws Exception {
        MainActivity main = mainScreen();
        android.app.Dialog startError = ShadowDialog.getLatestDialog();   // the start's location error, when it came, goes first
        if (startError != null && startError.isShowing()) startError.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        new alert.ErrorAlert.ErrorAlertBuilder(new com.symerex.client.connect.core.ui.alert.SimpleException(
                com.symerex.client.connect.core.ui.alert.ErrorType.MEDIA_ERROR, "Failed to get program details")).showAlertIn(main);
        await(() -> "Failed to get program details".equals(dialogText()));
    }

    /**
     * The profile pick over the main screen (as a playback asks for it): the pick finishes the profile screen and starts
     * the emergency alerts; the alert that comes while that screen finishes shows over the main screen once it is back.
     */
    @Test
    public void anEmergencyAlertRaisedWhileTheProfilePickFinishesShowsOnTheScreenBack() throws Exception {
        MainActivity main = mainScreen();
        android.app.Dialog startError = ShadowDialog.getLatestDialog();   // the start's location error, when it came, goes first
        if (startError != null && startError.isShowing()) startError.dismiss();
        // the alert not shown yet (the app's preferences outlive a test that showed it)
        com.symerex.client.connect.core.util.AppPreferences.getInstance().editor.remove(eas.EasAlerts.LAST_ALERT_KEY).apply();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);   // the profile screen comes over it
        ActivityController<com.symerex.client.connect.mobile.profile.ProfileActivity> pick =
                Robolectric.buildActivity(com.symerex.client.connect.mobile.profile.ProfileActivity.class).setup();
        await(() -> pick.get().getProfileList().getChildCount() > 0);
        pick.get().getProfileList().getChildAt(0).performClick();
        await(() -> pick.get().isFinishing());
        // the alert has come (the profile screen is still the resumed one until it goes)
        await(() -> "Severe thunderstorm warning for the harbor area until further notice.".equals(dialogText())
                || !alert.AlertQueue.getInstance().subject.pending.isEmpty());
        pick.pause().stop().destroy();
        instrumentation.callActivityOnResume(main);
        await(() -> "Severe thunderstorm warning for the harbor area until further notice.".equals(dialogText()));
        assertSame(main, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        alert.AlertDialogBase.manager.clearAll();   // the alert queue is the app's static: nothing of this test's goes to the next
        instrumentation.callActivityOnPause(main);
    }

    /** An alert that a worker thread asks for over the main screen is handed to the main thread (alert.DeferredTask 0) and shows there. */
    @Test
    public void anAlertAskedForOnAWorkerThreadShowsOverTheMainScreen() throws Exception {
        MainActivity main = mainScreen();
        android.app.Dialog startError = ShadowDialog.getLatestDialog();   // the start's location error, when it came, goes first
        if (startError != null && startError.isShowing()) startError.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Thread worker = new Thread(() -> {
            alert.AlertBuilder builder = new alert.SimpleAlert.SimpleAlertBuilder();
            builder.message = "Asked for on a worker thread";
            builder.showAlertIn(main);
        });
        worker.start();
        worker.join();
        await(() -> "Asked for on a worker thread".equals(dialogText()));
    }

    /** An alert with vertical buttons closed by its user leaves the next alert up when the app goes to the background. */
    @Test
    public void aClosedVerticalButtonAlertLeavesTheNextAlertUpInTheBackground() throws Exception {
        MainActivity main = mainScreen();
        android.app.Dialog startError = ShadowDialog.getLatestDialog();   // the start's location error, when it came, goes first
        if (startError != null && startError.isShowing()) startError.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        alert.AlertBuilder first = new alert.SimpleAlert.SimpleAlertBuilder();
        first.message = "First";
        first.verticalButtons = true;
        first.showAlertIn(main);
        await(() -> "First".equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        alert.AlertBuilder second = new alert.SimpleAlert.SimpleAlertBuilder();
        second.message = "Second";
        second.showAlertIn(main);
        await(() -> "Second".equals(dialogText()));
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second", dialogText());
    }

    /**
     * On the TV the emergency alert of the profile's county shows as the TV's alert screen over the home (the TV alert
     * host: EasAlertSupplier, EasAlertFragment), not as a dialog; its OK closes it and the home is back.
     */
    @Test
    @Config(qualifiers = "television")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheTvAnEmergencyAlertShowsAsTheTvAlertScreenUntilItsOk() throws Exception {
        // the alert screen stays a minute (the client config's auto-dismiss; without it the screen closes at once)
        StubApp.dataWith("config.json", c -> c.getAsJsonObject("client_config").addProperty("emergency_alert_auto_dismiss_duration", 60));
        onTheTvAsAlex(activity -> {
            TvShellJobsAppTest.await("the alert screen", () -> TvShellJobsAppTest.screen(activity) instanceof EasAlertFragment
                    && TvShellJobsAppTest.screen(activity).getView() != null);
            android.view.View alert = TvShellJobsAppTest.screen(activity).requireView();
            assertEquals("Severe thunderstorm warning for the harbor area until further notice.",
                    String.valueOf(((android.widget.TextView) alert.findViewById(app.alerts.R.id.eas_alert_msg)).getText()));
            assertNull("no dialog", dialogText());
            alert.findViewById(app.alerts.R.id.eas_alert_btn_ok).performClick();
            TvShellJobsAppTest.await("the home", () -> TvShellJobsAppTest.screen(activity) instanceof SectionsBaseFragment);
            assertEquals("eas-1", AppManager.dependencies.getAppPreferences().preferences.getString("last_eas_alert_id", ""));
        });
    }

    /** The TV app on the stand-in's data (its client config loaded), Alex picked; the steps run on its main screen, which closes after. */
    private static void onTheTvAsAlex(java.util.function.Consumer<TVMainActivity> steps) {
        try {
            StubApp.loadClientConfig(StubApp.start());
            ActivityController<TVMainActivity> tv = Robolectric.buildActivity(TVMainActivity.class).setup();
            try {
                TvShellJobsAppTest.pick(tv.get(), "Alex");
                steps.accept(tv.get());
            } finally {
                tv.pause().stop().destroy();
            }
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /**
     * On the TV an emergency alert with an audio_url plays its sound: the alert screen downloads the stand-in's file,
     * the alert's player plays it, and OK stops it. (Robolectric's MediaPlayer opens only sources it is told of: here
     * any source is a 5 s clip.)
     */
    @Test
    @Config(qualifiers = "television")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheTvAnEmergencyAlertWithAudioPlaysItsSoundUntilItsOk() throws Exception {
        StubApp.dataWith("config.json", c -> c.getAsJsonObject("client_config").addProperty("emergency_alert_auto_dismiss_duration", 60));
        StubApp.dataWithList("alerts.json", l -> {   // an alert of its own id: an earlier test's app in this JVM keeps the last alert's id shown
            l.get(0).getAsJsonObject().addProperty("alert_id", "eas-audio");
            l.get(0).getAsJsonObject().addProperty("audio_url", "/media/alerts/eas-audio.wav");
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        onTheTvAsAlex(activity -> {
            java.io.File sound = new java.io.File(activity.getCacheDir(), "EAS_ALERT.wav");
            org.robolectric.shadows.util.DataSource played = org.robolectric.shadows.util.DataSource.toDataSource(android.net.Uri.fromFile(sound).toString());
            TvShellJobsAppTest.await("the alert's sound playing", () -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                    && played.equals(p.getDataSource())));
            assertEquals(44 + 8000, sound.length());
            ShadowMediaPlayer sounding = players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).findFirst().get();
            TvShellJobsAppTest.screen(activity).requireView().findViewById(app.alerts.R.id.eas_alert_btn_ok).performClick();
            TvShellJobsAppTest.await("the sound stopped", () -> sounding.getState() == ShadowMediaPlayer.State.END);
        });
    }

    /**
     * On the TV an EAN alert of the profile's county (here a west-region account, whose county has one) opens the EAN
     * alert screen with its tune button (the region's channel, the client config's ean_force_tune_channel_id, is in
     * the guide); the button starts the forced tune on the TV main screen, which plays that channel (bought).
     */
    @Test
    @Config(qualifiers = "television")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheTvAnEanAlertOpensTheEanScreenWithTheRegionsTuneButtonWhichTunesTheTvMainScreen() throws Exception {
        StubApp.dataWith("account.json", a -> {
            a.getAsJsonObject("location").addProperty("fips_code", "006037");
            a.getAsJsonObject("location").addProperty("region", "west");
        });
        StubApp.dataWith("config.json", c -> {
            com.google.gson.JsonObject tune = new com.google.gson.JsonObject();
            tune.addProperty("west", "ch-103");
            c.getAsJsonObject("client_config").add("ean_force_tune_channel_id", tune);
            c.getAsJsonObject("client_config").addProperty("emergency_alert_auto_dismiss_duration", 60);
        });
        stubs.server.StubServer.paidForTest(true);   // the account's purchase (sku-basic, ch-103's) active: the test's own switch
        try {
            StubApp.loadClientConfig(StubApp.start());
            ActivityController<TVMainActivity> tv = Robolectric.buildActivity(TVMainActivity.class).setup();
            try {
                TVMainActivity activity = tv.get();
                StubApp.loadGuide("ch-103");   // the start's guide load: the alert finds its channel there
                TvShellJobsAppTest.pick(activity, "Alex");
                TvShellJobsAppTest.await("the EAN alert screen", () -> TvShellJobsAppTest.screen(activity) instanceof EanAlertFragment
                        && TvShellJobsAppTest.screen(activity).getView() != null);
                android.view.View tune = TvShellJobsAppTest.screen(activity).requireView().findViewById(app.alerts.R.id.negative_button);
                assertEquals(android.view.View.VISIBLE, tune.getVisibility());
                tune.performClick();
                // the tune goes to the TV main screen (posted to it with the alert's channel)
                assertTrue(EanAlertController.forceTuned);
                assertSame(activity.getController(), EanAlertController.tuner);
                TvShellJobsAppTest.await("the alert's channel playing", () -> {
                    app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
                    return session != null && session.getCurrentSession() != null && "ch-103".equals(session.getCurrentSession().getContent().getChannelId());
                });
            } finally {
                tv.pause().stop().destroy();
                EanAlertController.forceTuned = false;
            }
        } finally {
            stubs.server.StubServer.paidForTest(false);
            System.clearProperty("stubserver.data");
        }
    }
}
