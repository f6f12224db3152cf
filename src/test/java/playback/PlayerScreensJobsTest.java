package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.FrameLayout;

import java.util.List;

import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.connect.mobile.playback.PlaybackLayoutController;
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;


/** The player's screens through the app's own code, with the real Application on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
public class PlayerScreensJobsTest {

    @After
    public void tearDown() {
        SignedInApp.stop();
    }

    /** Runs the main looper until the condition holds (the app's loads end on the io threads). */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * From the phone's login screen, with the app's multi-operator flag on: Change provider opens the operator (VID) screen,
     * which lists the product group's operators; the one tapped is kept as the chosen operator, and the screen closes once
     * the change-provider sequence has loaded the client config and the dictionary again.
     */
    @Test
    public void theLoginScreensChangeProviderOpensTheOperatorScreenAndKeepsTheOperatorTapped() throws Exception {
        android.app.Application app = stubs.server.StubApp.start();
        com.google.gson.JsonObject flags = featureflags.FeatureFlagStore.INSTANCE.getConfig().deepCopy();
        flags.addProperty("enable_multi_vid", true);
        featureflags.FeatureFlagStore.INSTANCE.loadFlags((com.symerex.client.connect.core.AppManager) app, flags.toString());
        try {
            ActivityController<com.symerex.client.connect.mobile.login.LoginActivity> loginScreen =
                    Robolectric.buildActivity(com.symerex.client.connect.mobile.login.LoginActivity.class).setup();
            android.app.Activity login = loginScreen.get();
            android.view.View change = login.findViewById(com.symerex.client.connect.mobile.R.id.btn_change_provider);
            idleUntil(() -> change.getVisibility() == android.view.View.VISIBLE);
            change.performClick();
            android.content.Intent[] next = new android.content.Intent[1];
            idleUntil(() -> {
                for (android.content.Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
                    if (VidSelectionActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
                return next[0] != null;
            });
            assertTrue("the operator screen opens", next[0] != null);
            ActivityController<VidSelectionActivity> operators = Robolectric.buildActivity(VidSelectionActivity.class, next[0]).setup();
            VidSelectionActivity screen = operators.get();
            idleUntil(() -> screen.vidList.getAdapter() != null && screen.vidList.getChildCount() == 2);
            assertEquals(2, screen.vidList.getAdapter().getItemCount());

            screen.vidList.getChildAt(1).performClick();
            idleUntil(screen::isFinishing);
            assertEquals("summit-fiber", com.symerex.client.connect.core.util.AppPreferences.getInstance().getSelectedVid().getDisplay_name());
            assertTrue(screen.isFinishing());
            operators.pause().stop().destroy();   // the finished screen goes, and the login screen with the test
            loginScreen.pause().stop().destroy();
        } finally {
            featureflags.FeatureFlagStore.INSTANCE.loadFlags((com.symerex.client.connect.core.AppManager) app, null);
        }
    }

    /**
     * The operator (VID) screen that Change provider opens, when the backend has no operator list for the app's product
     * group (the stand-in answers 404): the screen shows its message instead of the list.
     */
    @Test
    public void theOperatorScreenShowsItsMessageWhenTheOperatorListFailsToLoad() throws Exception {
        stubs.server.StubApp.dataWith("config.json", c -> c.getAsJsonObject("product_groups").remove("connect"));
        try {
            stubs.server.StubApp.start();
            ActivityController<VidSelectionActivity> operators = Robolectric.buildActivity(VidSelectionActivity.class).setup();
            VidSelectionActivity screen = operators.get();
            idleUntil(() -> screen.statusText.getVisibility() == android.view.View.VISIBLE);
            assertEquals(android.view.View.VISIBLE, screen.statusText.getVisibility());
            assertEquals(screen.getString(com.symerex.client.connect.mobile.R.string.vid_selection_unavailable), screen.statusText.getText().toString());
            assertEquals(android.view.View.GONE, screen.vidList.getVisibility());
            assertEquals(android.view.View.GONE, screen.progressBar.getVisibility());
            operators.pause().stop().destroy();
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /** Runs the main looper (ExoPlayer's clock is the looper's) while the stand-in serves, until the condition holds. */
    public static void playUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** A details page opened to play its item (the intent PlaybackObserver sends once the playback checks pass). */
    public static ActivityController<SeriesEpisodeDetailsActivity> openToPlay(String vodId) {
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", vodId).putExtra("ref_type", "vod")
                .putExtra("should_start_playback", true).putExtra("media_last_seek_position", 0);
        return Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume();
    }

    public static app.media.session3.PlaybackSession session() {
        return app.media.PlaybackSession.getInstance().getSession();
    }

    /**
     * From the phone's start: a details page opened to play (single top, should_start_playback) hands its content to
     * dispatch5.DispatchTask 4, which finds the page's player (the MobilePlaybackFragment tagged mpu_player_fragment in
     * fragment_container) and starts the episode's playback link in its session, which plays it (PLAYING once ExoPlayer
     * plays the stand-in's HLS media). (Robolectric's media controllers don't see what a session publishes:
     * LinkedMediaSession relays it.)
     */
    @Test
    public void anEpisodesDetailsPageOpenedToPlayPlaysItInThePhonePlayer() throws Exception {
        SignedInApp.startPhone();
        SeriesEpisodeDetailsActivity page = openToPlay("v-502").get();
        List<State> states = new java.util.ArrayList<>();
        playUntil(() -> {
            State now = session().stateMachine.getState();
            if (states.isEmpty() || states.get(states.size() - 1) != now) states.add(now);
            return now == State.PLAYING;
        });

        // (a step between two looks at the state, e.g. a quick authorization, may not be seen)
        assertEquals(states.toString(), List.of(State.STOPPED, State.PLAYING), List.of(states.get(0), states.get(states.size() - 1)));
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        assertSame(player, page.getSupportFragmentManager().findFragmentByTag("mpu_player_fragment"));
        assertEquals("v-502", player.getPlaybackContent().getQueryParameter("id"));
        assertEquals("v-502", session().getCurrentSession().getContent().id);
    }

    /**
     * A recording's link (/recording/ID, which the DVR card's play opens after the profile pick, with should_start_playback)
     * goes to the details page, which plays the recording in the phone player (a recording plays without a purchase).
     */
    @Test
    public void aRecordingsLinkOpenedToPlayPlaysTheRecordingInThePhonePlayer() throws Exception {
        SignedInApp.startPhone();
        linkOpenedToPlayPlays(app.deeplink2.DeepLinkBuilder.buildRecordingLink("rec-1"), "p-1001");
    }

    /** The link, opened to play, resolves to the details page, which plays the program in the phone player. */
    private static void linkOpenedToPlayPlays(String link, String programId) throws Exception {
        android.content.Intent open = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("should_start_playback", true).putExtra("media_last_seek_position", 0);
        assertEquals(SeriesEpisodeDetailsActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        open.setClass(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class);
        Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume();
        playUntil(() -> session().stateMachine.getState() == State.PLAYING);

        assertEquals(State.PLAYING, session().stateMachine.getState());
        assertEquals(programId, session().getCurrentSession().getContent().getProgramId());
    }

    /**
     * A recorded movie's play link (/details/recording/ID: a movie recording's link with the recording flag, as the DVR
     * card's play opens it after the profile pick) goes to the details page, which plays the movie in the phone player (a
     * movie recorded on ch-101, whose recordings play without a purchase).
     */
    @Test
    public void aRecordedMoviesPlayLinkPlaysTheMovieInThePhonePlayer() throws Exception {
        stubs.server.StubApp.dataWithList("programs.json", list -> list.add(com.google.gson.JsonParser.parseString("{\"program_id\": \"p-4004\","
                + " \"channel_id\": \"ch-101\", \"name\": \"Quiet Pier\", \"genre_list\": [\"Drama\", \"Movie\"], \"start_offset_min\": -400,"
                + " \"duration_min\": 100}")));
        stubs.server.StubApp.dataWithList("recordings.json", list -> list.add(com.google.gson.JsonParser.parseString(
                "{\"recording_id\": \"rec-3\", \"profile_id\": \"prof-1\", \"program_id\": \"p-4004\", \"recording_type\": \"single\"}")));
        try {
            SignedInApp.startPhone();
            // the recordings of this data (an earlier test's login may have stored the stand-in's own)
            com.symerex.client.connect.core.recording.RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
            linkOpenedToPlayPlays(app.deeplink2.DeepLinkBuilder.buildTypedLink("rec-3", "recording", null), "p-4004");
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /**
     * A movie's Play, paid by the test's own switch: PlaybackObserver's intent (the movie's details link, /details/vod/ID,
     * with should_start_playback) reaches the movie page, which hands it on to the details page that plays it, as a
     * recorded movie's play link: Glass Orchard (v-602, which the profile has not begun: it plays from its start) plays in the phone player.
     */
    @Test
    public void aMoviesPlayLinkPlaysTheMovieInThePhonePlayer() throws Exception {
        stubs.server.StubServer.paidForTest(true);
        try {
            SignedInApp.startPhone();
            android.content.Intent open = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildTypedLink("v-602", "vod", null)))
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra("should_start_playback", true).putExtra("media_last_seek_position", 0);
            assertEquals(com.symerex.client.connect.mobile.details.MovieDetailsActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
            open.setClass(RuntimeEnvironment.getApplication(), com.symerex.client.connect.mobile.details.MovieDetailsActivity.class);
            android.app.Activity moviePage = Robolectric.buildActivity(com.symerex.client.connect.mobile.details.MovieDetailsActivity.class, open).setup().get();
            android.content.Intent play = shadowOf(moviePage).getNextStartedActivity();
            org.junit.Assert.assertNotNull("the movie page hands the play on", play);
            assertEquals(SeriesEpisodeDetailsActivity.class.getName(), play.getComponent().getClassName());
            ActivityController<SeriesEpisodeDetailsActivity> page =
                    Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, play).create().start().postCreate(null).resume();
            playUntil(() -> session().stateMachine.getState() == State.PLAYING);

            assertEquals(State.PLAYING, session().stateMachine.getState());
            assertEquals("v-602", session().getCurrentSession().getContent().id);
            page.get().onBackPressed();   // left before the stand-in's short movie ends
            page.pause().stop().destroy();
        } finally {
            stubs.server.StubServer.paidForTest(false);
        }
    }

    /** A playback link handed to the session while it plays (as the players play links) restarts its player with it. */
    @Test
    public void aLinkPlayedWhileAnEpisodePlaysRestartsThePlayerWithIt() throws Exception {
        SignedInApp.startPhone();
        openToPlay("v-502");
        playUntil(() -> session().stateMachine.getState() == State.PLAYING);
        session().playUri(android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildPlaybackLink(
                com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.VOD, "v-501", 0, false)), null);
        playUntil(() -> session().stateMachine.getState() == State.PLAYING && "v-501".equals(session().getCurrentSession().getContent().id));

        assertEquals(State.PLAYING, session().stateMachine.getState());
        assertEquals("v-501", session().getCurrentSession().getContent().id);
    }

    /** Leaving a playing episode saves its position in the recents (VodPlayer's stop); playing it again starts there. */
    @Test
    public void aLeftEpisodeIsSavedAtItsPositionAndPlaysOnFromThereNextTime() throws Exception {
        SignedInApp.startPhone();
        ActivityController<SeriesEpisodeDetailsActivity> page = openToPlay("v-502");
        playUntil(() -> session().player != null && session().player.getMediaTime2() >= 3);
        app.media.session3.PlaybackSession first = session();
        page.get().onBackPressed();
        page.pause().stop().destroy();
        playUntil(() -> ClientUtils.getSavedPosition("v-502") > 0 && first.stateMachine.getState() == State.STOPPED);
        assertEquals(3, ClientUtils.getSavedPosition("v-502"));

        SeriesEpisodeDetailsActivity again = openToPlay("v-502").get();
        playUntil(() -> session().stateMachine.getState() == State.PLAYING);
        assertEquals("3", again.getPlaybackHandler().fragment.getPlaybackContent().getQueryParameter("seekPosition"));
        assertTrue(session().player.getMediaTime2() >= 3);
    }

    /** In full screen, the controls' play/pause button pauses and resumes the player, rewind seeks back 10 s. */
    @Test
    public void theFullScreenControlsPauseResumeAndRewindThePlayer() throws Exception {
        SignedInApp.startPhone();
        SeriesEpisodeDetailsActivity page = openToPlay("v-502").get();
        playUntil(() -> session().player != null && session().player.getMediaTime2() >= 4);
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        player.enterFullScreen();
        android.view.View pause = player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.pause_button_controls);

        pause.performClick();
        playUntil(() -> session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        assertEquals(com.symerex.client.mediaengine.PlayerState.PAUSED, session().player.player.getState());
        pause.performClick();
        playUntil(() -> session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PLAY);
        assertEquals(com.symerex.client.mediaengine.PlayerState.PLAY, session().player.player.getState());
        long before = session().player.getMediaTime2();
        player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.rewind_button_controls).performClick();
        playUntil(() -> session().player.getMediaTime2() < before);
        assertTrue(session().player.getMediaTime2() < before);
    }

    /** From the phone's start, a live channel's details page opened to play (as the guide's tap opens it), laid out on screen, until it plays. */
    static SeriesEpisodeDetailsActivity liveChannelPlaying() throws Exception {
        SignedInApp.startPhone();
        stubs.server.StubApp.loadGuide("ch-101");
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", "ch-101").putExtra("ref_type", "channel").putExtra("should_start_playback", true);
        SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume().visible().get();
        playUntil(() -> session() != null && session().stateMachine.getState() == State.PLAYING);
        return page;
    }

    /** On a live channel (ch-101, catch-up and a timeshift buffer) in full screen, pause, -/+10 s and the seek bar are enabled. */
    @Test
    public void onALiveChannelTheFullScreenPauseAndSeekAreEnabled() throws Exception {
        SeriesEpisodeDetailsActivity page = liveChannelPlaying();
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        player.enterFullScreen();
        player.setControlsVisible(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        for (int id : new int[] {com.symerex.client.connect.mobile.R.id.pause_button_controls, com.symerex.client.connect.mobile.R.id.rewind_button_controls,
                com.symerex.client.connect.mobile.R.id.ff_button_controls, com.symerex.client.connect.mobile.R.id.playback_seekbar}) {
            assertTrue(page.getResources().getResourceEntryName(id) + " enabled", player.getFullScreenControls().findViewById(id).isEnabled());
        }
    }

    /**
     * On a live channel with the full-screen controls shown, the controls' time moves on across idle seconds (the
     * session republishes its position once a second while it plays) and stands still once pause has paused it.
     */
    @Test
    public void onALiveChannelTheControlsTimeMovesOnWhilePlayingAndHoldsWhenPaused() throws Exception {
        SeriesEpisodeDetailsActivity page = liveChannelPlaying();
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        player.enterFullScreen();
        player.setControlsVisible(true, false);
        android.widget.TextView time = player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.seekbar_duration);

        List<String> playing = timesShown(time, 3);
        assertTrue("the time moves on: " + playing, !playing.get(0).equals(playing.get(2)));
        player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.pause_button_controls).performClick();
        playUntil(() -> session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        List<String> paused = timesShown(time, 3);
        assertEquals(List.of(paused.get(0), paused.get(0), paused.get(0)), paused);
    }

    /** The time shown after each of {@code seconds} idle seconds (the session's clock and the looper's move on together). */
    private static List<String> timesShown(android.widget.TextView time, int seconds) throws InterruptedException {
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            shown.add(time.getText().toString());
        }
        return shown;
    }

    /** In full screen, a tap on a control (a touch the button takes, here pause) leaves the controls shown. */
    @Test
    public void aTapOnAFullScreenControlLeavesTheControlsShown() throws Exception {
        SignedInApp.startPhone();
        SeriesEpisodeDetailsActivity page = openToPlay("v-502").visible().get();
        playUntil(() -> session() != null && session().stateMachine.getState() == State.PLAYING);
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        player.enterFullScreen();
        player.setControlsVisible(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // the screen laid out in landscape, as the full-screen player turns it; the touch lands on pause within the player's root
        android.view.View window = page.getWindow().getDecorView();
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1280, 720);
        android.view.View pause = player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.pause_button_controls);
        android.view.ViewGroup root = player.getTouchInterceptor();
        android.graphics.Rect at = new android.graphics.Rect();
        pause.getDrawingRect(at);
        root.offsetDescendantRectToMyCoords(pause, at);
        assertTrue("pause on screen at " + at, pause.isShown() && pause.getWidth() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));   // past the double-tap wait of a tap on the screen

        assertTrue("the controls stay", player.getControlsVisible());
        assertEquals(android.view.View.VISIBLE, player.getFullScreenControls().getVisibility());
    }

    /** On a live channel in full screen, the controls' back leaves the player: paused (a catch-up channel keeps its place), out of full screen. */
    @Test
    public void theFullScreenControlsBackLeavesThePlayer() throws Exception {
        SeriesEpisodeDetailsActivity page = liveChannelPlaying();
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        player.enterFullScreen();
        app.media.session3.PlaybackSession played = session();

        player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.back_button_controls).performClick();
        playUntil(() -> player.getPlaybackMode() == MobilePlaybackFragment.PlaybackMode.IDLE
                && played.player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        assertEquals(MobilePlaybackFragment.PlaybackMode.IDLE, player.getPlaybackMode());
        assertEquals(com.symerex.client.mediaengine.PlayerState.PAUSED, played.player.player.getState());
    }

    /**
     * On a tablet, an episode's details page opened to play (as a series page's Open does after the profile pick): the
     * header is laid out once its row is bound (not before), and the episode plays in the page's player.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp-land")
    public void onATabletAnEpisodesPageOpenedToPlayPlaysIt() throws Exception {
        SignedInApp.startPhone();
        assertTrue(com.symerex.client.connect.core.AppManager.isTablet());
        openToPlay("v-502").visible();
        playUntil(() -> session() != null && session().stateMachine.getState() == State.PLAYING);

        assertEquals(State.PLAYING, session().stateMachine.getState());
        assertEquals("v-502", session().getCurrentSession().getContent().id);
    }

    /**
     * From the phone's start, an episode whose stream has two audio languages (the stand-in's master playlist with an
     * English and a Spanish rendition): the full-screen controls' audio options list the stream's tracks, the one the
     * player takes checked; the other one picked is the player's audio from then on.
     */
    @Test
    public void theAudioOptionsListTheStreamsTracksAndAPickSwitchesThePlayersAudio() throws Exception {
        stubs.server.StubApp.dataWith("config.json", c -> {
            com.google.gson.JsonObject templates = c.getAsJsonObject("url_templates");
            templates.addProperty("VOD", templates.get("VOD").getAsString() + "&audio=eng,spa");
        });
        try {
            SignedInApp.startPhone();
            SeriesEpisodeDetailsActivity page = openToPlay("v-502").get();
            playUntil(() -> session().stateMachine.getState() == State.PLAYING && session().player.getAudioTracks() != null);
            MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
            player.enterFullScreen();
            player.getFullScreenControls().findViewById(com.symerex.client.connect.mobile.R.id.audio_options_button).performClick();
            androidx.recyclerview.widget.RecyclerView tracks = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(com.symerex.client.connect.mobile.R.id.audio_tracks);
            idleUntil(() -> tracks.getChildCount() == 2);

            List<String> labels = new java.util.ArrayList<>();
            for (int i = 0; i < tracks.getChildCount(); i++)
                labels.add(((android.widget.TextView) tracks.getChildAt(i).findViewById(com.symerex.client.connect.mobile.R.id.button)).getText().toString());
            assertTrue(labels.toString(), labels.size() == 2 && labels.get(0).contains("English") && labels.get(1).contains("Spanish"));
            assertEquals(android.view.View.VISIBLE, tracks.getChildAt(0).findViewById(com.symerex.client.connect.mobile.R.id.icon).getVisibility());
            tracks.getChildAt(1).findViewById(com.symerex.client.connect.mobile.R.id.button).performClick();
            media.tasks.PlaybackInstance engine = (media.tasks.PlaybackInstance) session().player.player;
            playUntil(() -> engine.getConfig().getPreferredAudioTrack() != null && "es".equals(engine.getConfig().getPreferredAudioTrack().language));
            assertEquals("es", engine.getConfig().getPreferredAudioTrack().language);
            assertEquals(android.view.View.VISIBLE, tracks.getChildAt(1).findViewById(com.symerex.client.connect.mobile.R.id.icon).getVisibility());
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /**
     * An episode playing in the phone player gets its seek-preview model (app.disk.PlaybackConsumer): the frames of the
     * stand-in's VOD thumbnail template (fetched at the start, {MID} and {QUALITY} filled), one every 12 s, the frame at
     * 132 s being the 23rd image. (Showing them while seeking waits for Fresco's prefetch, which does not finish here.)
     */
    @Test
    public void anEpisodePlayingGetsTheSeekPreviewFramesOfItsThumbnailTemplate() throws Exception {
        SignedInApp.startPhone();
        openToPlay("v-502");
        playUntil(() -> session().stateMachine.getState() == State.PLAYING
                && com.symerex.visualseek.MobiVisualSeekProvider.getInstance().models.get(session().mediaSession.getSessionToken()) != null);
        com.symerex.visualseek.MobiVisualSeek seek = (com.symerex.visualseek.MobiVisualSeek)
                com.symerex.visualseek.MobiVisualSeekProvider.getInstance().models.get(session().mediaSession.getSessionToken());

        assertEquals("vod", seek.getStreamType());
        assertEquals(System.getProperty("stubserver.url").replaceFirst("/?$", "/") + "thumbnails/vod/vod-media-502/medium/23.jpeg",
                seek.thumbnailUrls.get(132));
    }

    /** At the end of an episode the phone player shows the post-roll that it prepared once the episode started playing. */
    @Test
    public void atTheEndOfAnEpisodeThePhonePlayerShowsItsPostRoll() throws Exception {
        SignedInApp.startPhone();
        SeriesEpisodeDetailsActivity page = openToPlay("v-501").get();
        playUntil(() -> session().stateMachine.getState() == State.PLAYING);
        MobilePlaybackFragment player = page.getPlaybackHandler().fragment;
        playUntil(() -> session().stateMachine.getState() == State.STOPPED
                && player.getChildFragmentManager().findFragmentById(com.symerex.client.connect.mobile.R.id.post_roll_container) != null);

        androidx.fragment.app.Fragment postRoll = player.getChildFragmentManager().findFragmentById(com.symerex.client.connect.mobile.R.id.post_roll_container);
        assertTrue(String.valueOf(postRoll), postRoll instanceof postroll.PostRollFragmentArgs);
        assertEquals("v-501", ((postroll.PostRollFragmentArgs) postRoll).getModel().getCurrentEpisode().id);
    }

    /**
     * From the phone's start: a title rated above the profile's limit (R; the stand-in's client config blocks the ratings
     * above TV-14) is paused as it starts playing and asks for the parental PIN; a wrong PIN is refused (the PIN error
     * alert, still paused), the account's PIN plays it.
     */
    @Test
    public void aTitleAboveTheParentalLimitAsksForThePinAndPlaysOnlyWithTheRightOne() throws Exception {
        SignedInApp.startPhone();
        openToPlay("v-603");
        playUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.pin.PinChallengeDialog
                && session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        app.pin.PinChallengeDialog pin = (app.pin.PinChallengeDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        assertEquals(com.symerex.client.mediaengine.PlayerState.PAUSED, session().player.player.getState());

        pin.getInputView().setText("9999");
        playUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != pin);
        assertTrue(pin.isShowing());
        assertEquals(com.symerex.client.mediaengine.PlayerState.PAUSED, session().player.player.getState());

        pin.getInputView().setText("");
        pin.getInputView().setText("1234");
        playUntil(() -> !pin.isShowing() && session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PLAY);
        assertEquals(com.symerex.client.mediaengine.PlayerState.PLAY, session().player.player.getState());
        assertEquals("v-603", session().getCurrentSession().getContent().id);
    }

    /**
     * From the phone's start: ch-101's details page opened to play (as the guide's tap opens it), played until its
     * blocked program pauses it and asks for the PIN; the prompt.
     */
    private static app.pin.PinChallengeDialog channelOpenedToPlayUntilItsPinPrompt() throws Exception {
        SignedInApp.startPhone();
        stubs.server.StubApp.loadGuide("ch-101");
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", "ch-101").putExtra("ref_type", "channel").putExtra("should_start_playback", true);
        Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().postCreate(null).resume();
        playUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.pin.PinChallengeDialog
                && session().player != null && session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        return (app.pin.PinChallengeDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * From the phone's start, with the programs airing now rated TV-MA (above the profile's limit) on a channel without
     * catch-up: the channel's details page opened to play (as the guide's tap opens it) plays it live, pauses it for its
     * program and asks for the PIN; the account's PIN closes the prompt and the channel plays on live. (On a catch-up
     * channel the right PIN plays the program from its start as catch-up: the next test.)
     */
    @Test
    public void aBlockedProgramOnAChannelAsksForThePinAndPlaysOnAfterTheRightOne() throws Exception {
        stubs.server.StubApp.dataWithList("programs.json", list -> list.forEach(p -> p.getAsJsonObject().addProperty("child_protection_rating", "TV-MA")));
        stubs.server.StubApp.dataWithList("channels.json", list -> list.forEach(c -> c.getAsJsonObject().addProperty("is_catchup_enabled", false)));
        try {
            app.pin.PinChallengeDialog pin = channelOpenedToPlayUntilItsPinPrompt();
            assertTrue(pin.isShowing());
            assertEquals(com.symerex.client.mediaengine.PlayerState.PAUSED, session().player.player.getState());

            pin.getInputView().setText("1234");
            playUntil(() -> !pin.isShowing() && session().player != null && session().player.player.getState() == com.symerex.client.mediaengine.PlayerState.PLAY);
            assertTrue("the prompt closed", !pin.isShowing());
            assertEquals(State.PLAYING, session().stateMachine.getState());
            assertEquals(com.symerex.client.mediaengine.PlayerState.PLAY, session().player.player.getState());
            assertEquals(com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE, session().getCurrentSession().mediaType);
            assertEquals("ch-101", session().getCurrentSession().getContent().getChannelId());
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /**
     * From the phone's start, on a catch-up channel whose program airing now (TV-MA, above the limit) began before the
     * channel's timeshift buffer (60 s here): the right PIN plays the airing from its start as catch-up (a seek to its
     * start: the airing's catch-up recording from the guide's catch-up details), and that session reaches PLAYING.
     */
    @Test
    public void aBlockedProgramOnACatchupChannelPlaysFromItsStartAsCatchupAfterTheRightPin() throws Exception {
        stubs.server.StubApp.dataWithList("programs.json", list -> list.forEach(p -> {
            p.getAsJsonObject().addProperty("child_protection_rating", "TV-MA");
            if ("p-1003".equals(p.getAsJsonObject().get("program_id").getAsString())) {
                p.getAsJsonObject().addProperty("start_offset_min", -10);
                p.getAsJsonObject().addProperty("duration_min", 70);
            }
        }));
        stubs.server.StubApp.dataWithList("channels.json", list -> list.forEach(c -> c.getAsJsonObject().addProperty("timeshift_duration", 60)));
        try {
            app.pin.PinChallengeDialog pin = channelOpenedToPlayUntilItsPinPrompt();

            pin.getInputView().setText("1234");
            playUntil(() -> session().getCurrentSession() != null && session().getCurrentSession().mediaType
                    == com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.RECORDING && session().stateMachine.getState() == State.PLAYING);
            assertEquals(State.PLAYING, session().stateMachine.getState());
            assertTrue("a catch-up request", session().getCurrentRequest().isCatchup());
            assertEquals(0, session().getCurrentRequest().getSeekPosition());
            assertEquals(com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.RECORDING, session().getCurrentSession().mediaType);
            assertEquals("p-1003", session().getCurrentSession().catchupContent.getProgramId());
            assertTrue(String.valueOf(session().player), session().player instanceof app.harmonic.CatchupPlayer);
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    @Test
    public void thePhonePlayerMovesToFullScreenAndBackInItsDetailsPagesLayout() throws Exception {
        SignedInApp.start();
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", "s-cove").putExtra("ref_type", "series");
        SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(SeriesEpisodeDetailsActivity.class, open).create().start().get();
        MobilePlaybackFragment player = new MobilePlaybackFragment();
        page.getSupportFragmentManager().beginTransaction().add(player, "mpu_player_fragment").commitNow();
        // as dispatch5.DispatchTask 4 lays the page's player out (the player's view in its parent, the full-screen container)
        page.preparePlaybackHandler();
        PlaybackLayoutController host = page.getPlaybackHandler();
        host.originalParent = new FrameLayout(page);
        host.playerView = new FrameLayout(page);
        host.originalParent.addView(host.playerView);
        host.fullscreenContainer = page.findViewById(com.symerex.client.connect.mobile.R.id.fullscreen_container);
        host.fragment = player;
        player.setPlaybackHandler(host);

        player.enterFullScreen();
        assertSame(host.fullscreenContainer, host.playerView.getParent());
        assertEquals(MobilePlaybackFragment.PlaybackMode.FULL_SCREEN, player.getPlaybackMode());
        player.enterInline();
        assertSame(host.originalParent, host.playerView.getParent());
    }

    /**
     * From the phone's start, with the account's streams all taken (two other devices of the account play): an episode
     * opened to play is refused by the stream manager (412), and the player's error names the stream limit (its own
     * text, as the TV player's, not the generic playback error).
     */
    @Test
    public void atTheAccountsStreamLimitThePhonePlayerSaysSo() throws Exception {
        SignedInApp.startPhone();
        PlaybackSessionJobsTest.otherDevicePlays("living-room");
        PlaybackSessionJobsTest.otherDevicePlays("den");
        openToPlay("v-502");
        playUntil(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing());

        String message = String.valueOf(shadowOf(alert.AlertState.currentDialog).getMessage());
        assertTrue(message, message.startsWith(RuntimeEnvironment.getApplication().getString(com.symerex.client.connect.mobile.R.string.drm_error_multiple_devices)));
    }
}
