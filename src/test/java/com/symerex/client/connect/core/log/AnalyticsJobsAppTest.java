package com.symerex.client.connect.core.log;

import android.app.Application;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.sequencer.tasks.InitializeRemoteLogging;
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask;
import com.symerex.client.reta.logger.NetworkLogger;
import com.symerex.client.reta.logger.RetaLogUploader;

import app.reta.EventPipeline;
import reta.RetaConfig;

import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.epg.LiveContainerFragment;
import com.symerex.client.connect.mobile.epg.filter.EPGFilterActivity;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The analytics jobs as the running app joins them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// Runs by name, so the guide filter test comes last: after it, a later sign-in in this JVM never completes (the start
// of its MainActivity, not signed in, keeps the login queue that every LoginController shares).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsJobsAppTest {

    @After
    public void tearDown() {
        playback.SignedInApp.stop();   // the next test's start makes its own graph (and signs in again)
        AppLogger.getInstance().setEventSink(null);
        EventPipeline.instances.clear();
    }

    @Test
    public void anEventLoggedAfterTheRemoteLoggingStepIsKeptUntilTheBackendTakesIt() {
        Application app = StubApp.start();
        StubApp.run(new LoadClientConfigTask(app, AppManager.component.getClientConfig()));
        StubApp.run(new InitializeRemoteLogging(app));
        // the step loaded the device's remote-logging config: lines below its level are not sent
        assertEquals(RemoteLoggingConfigData.LogLevel.error, RemoteLoggingManager.getRemoteLogConfig().getLog_level());
        assertFalse(RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.warn));
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        assertNotNull("the remote-logging step starts the RETA pipeline", reta);

        NetworkLogger network = (NetworkLogger) reta.getEventLoggers().get(0);
        // a flush of the start's events may still be running: the count is read once it has ended
        for (int i = 0; i < 200 && network.getPublishMessagesJob() != null && network.getPublishMessagesJob().isActive(); i++) StubApp.pause();

        // The backend cannot be reached: the batch goes back to the store (with an error event) for a later flush.
        StubServer.stop();
        int pending = reta.eventStore.pendingCount();
        AppLogger.getInstance().logEvent(new ErrorEvent("Vending failed", "V-1", "System Error", AppLogger.getInstance().contentInfo));
        new RetaLogUploader(reta).upload();
        for (int i = 0; i < 200 && network.getPublishMessagesJob().isActive(); i++) StubApp.pause();
        assertTrue(reta.eventStore.pendingCount() >= pending + 1);

        StubServer.start();
        new RetaLogUploader(reta).upload();
        for (int i = 0; i < 200 && reta.eventStore.eventCount() > 0; i++) StubApp.pause();
        assertEquals("published to the backend and removed from the store", 0, reta.eventStore.eventCount());
        assertTrue("with its error", published("\"error_code_system\":\"V-1\"").contains("\"error_name\":\"Vending failed\""));
    }

    @Test
    public void whenAGuideFilterIsPickedItsScreensViewIsPublishedToTheBackend() {
        Application app = StubApp.start();
        StubApp.run(new LoadClientConfigTask(app, AppManager.component.getClientConfig()));
        StubApp.run(new InitializeRemoteLogging(app));
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        ShadowLooper.idleMainLooper();   // the steps' broadcasts (a refresh of the screens) are in before the screen opens
        // the phone guide's filter button, then the client config's "News" filter: its screen opens
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LiveContainerFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.media_controller_replacement_button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView filters = null;   // the filter dialog's list (an alert the start raised may show over it: the latest dialog need not be this one)
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.epg_filter_list) != null) filters = d.findViewById(R.id.epg_filter_list);
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.epg_filter_name).performClick();
        Robolectric.buildActivity(EPGFilterActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup();

        new RetaLogUploader(reta).upload();
        for (int i = 0; i < 200 && StubServer.publishedEvents().stream().noneMatch(e -> e.contains("Guide/News")); i++) StubApp.pause();
        String view = StubServer.publishedEvents().stream().filter(e -> e.contains("Guide/News")).findFirst().orElse(null);
        assertNotNull("the screen view reached the backend: " + StubServer.publishedEvents(), view);
        assertTrue(view, view.contains("Viewed Screen") && view.contains("\"screen_name\":\"Guide/News\""));
        assertTrue("the filter choice too, with the filter picked", published("Filter Applied").contains("\"filters\":\"News\""));
    }

    /**
     * From the phone's start (its remote-logging step starts the RETA pipeline), an episode's details page opened to
     * play: once the player plays, its "Playback Started" reaches the backend's publish call.
     */
    @Test
    public void thePlayersPlaybackStartedIsPublishedToTheBackend() throws Exception {
        playback.SignedInApp.startPhone();
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        assertNotNull("the start's remote-logging step starts the RETA pipeline", reta);
        playback.PlayerScreensJobsTest.openToPlay("v-502");
        playback.PlayerScreensJobsTest.playUntil(() -> playback.PlayerScreensJobsTest.session().stateMachine.getState()
                == com.symerex.client.connect.core.media.session.State.PLAYING);

        new RetaLogUploader(reta).upload();
        for (int i = 0; i < 200 && StubServer.publishedEvents().stream().noneMatch(e -> e.contains("Playback Started")); i++) StubApp.pause();
        assertTrue("published: " + StubServer.publishedEvents(), StubServer.publishedEvents().stream().anyMatch(e -> e.contains("Playback Started")));
        assertTrue("the playing content's values", published("Playback Started").contains("\"asset_id\":\"v-502\""));
    }

    /** The published event of that name (the last one). */
    private static String published(String name) {
        String found = null;
        for (String e : StubServer.publishedEvents()) if (e.contains(name)) found = e;
        return found;
    }

    /**
     * From the phone's start, an episode's details page: its screen view ("Episode Details") carries the episode that
     * the page shows (the content model's values, which its definition lists).
     */
    @Test
    public void anEpisodesDetailsPageViewCarriesTheEpisode() throws Exception {
        playback.SignedInApp.startPhone();
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        playback.PlayerScreensJobsTest.openToPlay("v-502");
        String page = "\"screen_name\":\"Episode Details\"";
        playback.PlayerScreensJobsTest.playUntil(() -> {   // the app's periodic upload, until the page's view is published
            new RetaLogUploader(reta).upload();
            return published(page) != null;
        });
        String view = published(page);
        assertNotNull("published: " + StubServer.publishedEvents(), view);
        for (String value : new String[] {"\"asset_id\":\"v-502\"", "\"content_type\":\"VOD\"", "\"series_id\":\"s-cove\""}) {
            assertTrue(view, view.contains(value));
        }
    }

    /**
     * From the phone's start, a screen viewed once the profile is in carries the context every event carries: the
     * device (filled by the start's logging step, with its id), the app, the session of the app's lifecycle, the
     * profile, its zip code and the customer's billing id.
     */
    @Test
    public void anEventFromThePhonesStartCarriesTheDeviceTheAppTheSessionAndTheProfile() throws Exception {
        // the device has its Android id from its boot, before the Application starts (Robolectric's settings store)
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "5a17c0de0badcafe");
        playback.SignedInApp.startPhone();
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        String signedIn = "\"profile_id\":\"prof-1\"";
        for (int i = 0; i < 200 && published(signedIn) == null; i++) {
            new RetaLogUploader(reta).upload();
            StubApp.pause();
        }
        com.google.gson.JsonObject view = com.google.gson.JsonParser.parseString(published(signedIn)).getAsJsonObject().getAsJsonObject("payload");
        assertEquals("MOBILE", view.get("device_type").getAsString());
        assertEquals(android.os.Build.MANUFACTURER, view.get("device_manufacturer").getAsString());
        assertEquals(java.util.TimeZone.getDefault().getID(), view.get("timezone").getAsString());
        assertEquals("symerex", view.get("operator").getAsString());
        assertEquals("Android", view.get("source").getAsString());
        assertEquals(com.symerex.client.connect.core.lifecycle.LifecycleTracker.getInstance().getSessionId(), view.get("session_id").getAsString());
        assertEquals("10001", view.get("zipcode").getAsString());
        // the IP sign-in's customer: the account's billing id (its profile's "vuid"), and the device's Android id
        assertEquals(view.toString(), "acct-1", String.valueOf(view.get("customer_user_id")).replace("\"", ""));
        assertEquals(view.toString(), "5a17c0de0badcafe", String.valueOf(view.get("device_id")).replace("\"", ""));
        for (String key : new String[] {"device_os", "network_type", "profile_name", "mobi_account_id"}) {
            assertFalse(key + ": " + view, "NA".equals(view.get(key).getAsString()));
        }
    }

    /**
     * From the phone's start, a playing episode paused on the full-screen controls, then the app sent to the background
     * (the player's background stop, on in an operator build's enable_background_stop flag): its "Playback Ended"
     * reaches the backend with the pause in its trick plays (GarveTix, the player's trick-play log).
     */
    @Test
    @org.robolectric.annotation.Config(shadows = {playback.LinkedMediaSession.Session.class, playback.LinkedMediaSession.Controller.class, playback.LinkedMediaSession.Transport.class})
    public void aPauseInThePhonePlayerIsPublishedWithItsPlaybackEnded() throws Exception {
        playback.SignedInApp.startPhone();
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        org.robolectric.android.controller.ActivityController<com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity> page =
                playback.PlayerScreensJobsTest.openToPlay("v-502");
        playback.PlayerScreensJobsTest.playUntil(() -> playback.PlayerScreensJobsTest.session().player != null
                && playback.PlayerScreensJobsTest.session().player.getMediaTime2() >= 4);
        com.symerex.client.connect.mobile.playback.MobilePlaybackFragment player = page.get().getPlaybackHandler().fragment;
        player.enterFullScreen();
        player.getFullScreenControls().findViewById(R.id.pause_button_controls).performClick();
        playback.PlayerScreensJobsTest.playUntil(() -> playback.PlayerScreensJobsTest.session().player.player.getState()
                == com.symerex.client.mediaengine.PlayerState.PAUSED);
        featureflags.FeatureFlagStore.INSTANCE.getCache().put("enable_background_stop", true);
        page.pause().stop();
        playback.PlayerScreensJobsTest.playUntil(() -> {
            new RetaLogUploader(reta).upload();
            return published("Playback Ended") != null;
        });
        String ended = published("Playback Ended");
        assertNotNull("published: " + StubServer.publishedEvents(), ended);
        String trickPlays = com.google.gson.JsonParser.parseString(ended).getAsJsonObject().getAsJsonObject("payload").get("trickplays").getAsString();
        assertEquals(trickPlays, "P", new org.json.JSONArray(trickPlays).getJSONObject(0).getString("ta"));
    }

    /** From the phone's start, the login sequence puts the profile's personalization model in and syncs its recents from the backend. */
    @Test
    public void theLoginSequenceSyncsTheProfilesRecentsFromTheBackend() throws Exception {
        playback.SignedInApp.startPhone();
        app.personalization.PersonalizationModelProxy personalization = AppManager.dependencies.getProfileRepository();
        assertFalse(personalization.getActiveModel() == personalization.getGuestModel());
        playback.PlayerScreensJobsTest.playUntil(() -> com.symerex.client.connect.core.util.ClientUtils.getSavedPosition("v-601") > 0);
        assertEquals("the stand-in's recent of the profile", 1800, com.symerex.client.connect.core.util.ClientUtils.getSavedPosition("v-601"));
    }

    /**
     * From the phone's start, with Harmonic (programmatic DAI) ads in the profile's ad zone on Harbor News: the channel
     * played live from its details page is tracked by the session's Harmonic ad tracker, which starts its session at the
     * stand-in (the SDK's session init), and the player plays that session's manifest: its "Playback Started" reaches
     * the backend with the Harmonic session's id.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = {playback.LinkedMediaSession.Session.class, playback.LinkedMediaSession.Controller.class, playback.LinkedMediaSession.Transport.class})
    public void aHarmonicChannelPlayedLiveIsTrackedInItsAdSession() throws Exception {
        StubApp.dataWith("account.json", account -> {
            com.google.gson.JsonObject zone = new com.google.gson.JsonObject();
            zone.addProperty("name", "progdai_zone");
            zone.addProperty("value", "zone-east");
            com.google.gson.JsonArray ext = new com.google.gson.JsonArray();
            ext.add(zone);
            account.getAsJsonArray("profiles").get(0).getAsJsonObject().add("extended_property", ext);
        });
        StubApp.dataWithList("channels.json", list -> list.forEach(e -> {
            com.google.gson.JsonObject c = e.getAsJsonObject();
            boolean harbor = "ch-101".equals(c.get("channel_id").getAsString());
            c.add("scope_attributes", com.google.gson.JsonParser.parseString(harbor
                    ? "{\"zone\":{\"zone-east\":{\"prog_dai_ads\":\"ads-harbor\",\"dai_artifact_type\":\"hmm\"}}}" : "{\"zone\":{}}"));
            if (harbor) c.add("media", com.google.gson.JsonParser.parseString(
                    "[{\"artifact_type\":\"hmm\",\"media_class\":\"TV\",\"media_id\":\"hmm-101\",\"media_aspect_ratio\":\"16x9\"}]"));
        }));
        StubApp.dataWith("config.json", config -> {
            com.google.gson.JsonObject client = config.getAsJsonObject("client_config");
            client.addProperty("support_hmm_dai_channels", true);
            client.add("harmonic_sdk_supported_artifact_types", com.google.gson.JsonParser.parseString("[\"primary\"]"));
            client.add("hmm_dai_service_name_pattern", com.google.gson.JsonParser.parseString("{\"default\":\"mid=([^&]+)\"}"));
            config.getAsJsonObject("url_templates").addProperty("TV_hmm", "media/live/index.m3u8?mid={MID}&sku={SKUID}");   // the Harmonic origin's
        });
        try {
            playback.SignedInApp.startPhone();
            RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
            StubApp.loadGuide("ch-101");
            // the channel list's Harmonic media: the media init's refresh fetches its variant's URL template
            playback.PlayerScreensJobsTest.playUntil(() -> AppManager.dependencies.getSessionStore().getPreferences().contains("URL_TEMPLATE_TV_hmm"));
            android.content.Intent open = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                    com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class)
                    .putExtra("ref_id", "ch-101").putExtra("ref_type", "channel").putExtra("should_start_playback", true);
            Robolectric.buildActivity(com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume();
            playback.PlayerScreensJobsTest.playUntil(() -> {
                new RetaLogUploader(reta).upload();
                return published("Playback Started") != null;
            });
            String started = published("Playback Started");
            assertNotNull("published: " + StubServer.publishedEvents(), started);
            app.harmonic.HarmonicSession live = (app.harmonic.HarmonicSession) playback.PlayerScreensJobsTest.session().player;
            assertTrue("the tracker's session at the stand-in", live.getAdTracker().getPrepared() && live.getAdTracker().getSessionId().startsWith("hmm-"));
            assertTrue(started, started.contains("\"hmm_dai_playback_session_id\":\"" + live.getAdTracker().getSessionId() + "\""));
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /** From the phone's start, signing out: its "Signed Out" reaches the backend with the platform and service. */
    @Test
    public void signingOutIsPublishedWithThePlatformAndService() throws Exception {
        playback.SignedInApp.startPhone();
        RetaConfig reta = (RetaConfig) EventPipeline.instances.get("default");
        AppManager.dependencies.getLoginController().interactiveLogOut(() -> kotlin.Unit.INSTANCE);
        for (int i = 0; i < 200 && published("Signed Out") == null; i++) {
            new RetaLogUploader(reta).upload();
            StubApp.pause();
        }
        String event = published("Signed Out");
        assertNotNull("published: " + StubServer.publishedEvents(), event);
        assertTrue(event, event.contains("\"auth_platform\":\"Symerex\"") && event.contains("\"auth_service\":\"Symerex Auth\""));
    }
}
