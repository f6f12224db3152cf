package com.symerex.client.connect.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import java.util.List;
import androidx.leanback.widget.ListRow;

import app.cymevan.SectionsBaseFragment;
import app.movies.MovieDetailsFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.start.StartApp;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/** The TV home's cards in the real app against the stand-in: a card's details screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television", shadows = {playback.LinkedMediaSession.Session.class, playback.LinkedMediaSession.Controller.class, playback.LinkedMediaSession.Transport.class})
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TvDetailsJobsTest {
    private TVMainActivity activity;
    private TvControllerFragment controller;
    private SectionsBaseFragment home;

    @org.junit.Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();

    @Before
    public void setUp() throws Exception {
        if (test.getMethodName().startsWith("bought") || test.getMethodName().startsWith("ottBought")) StubServer.paidForTest(true);   // the account's purchase, read at the sign-in
        if (test.getMethodName().startsWith("ott")) StubServer.superAggregationForTest(true);   // the client config's bte2 lineup, read at the start
        // The series' resume episode is its started airing in the app's episode window, which ends at now rounded down
        // to 5 minutes (SeriesLoader.loadSeriesEpisodes); the stand-in's airing on now starts on the half hour, so in
        // the first 5 minutes of each half hour the series has none and its info is the series' own.
        if (test.getMethodName().startsWith("seriesCard")) lanternsAiringOnNowAcrossTheHalfHour();
        if (test.getMethodName().contains("ContinueWatchingMoviesWatch")) StubApp.dataWith("account.json", account -> {
            com.google.gson.JsonObject recent = account.getAsJsonObject("recents").getAsJsonArray("prof-1").get(0).getAsJsonObject();
            // The Long Crossing (Summit Play's, played by the app itself without super aggregation), stopped at 4 of its stream's 10 s
            recent.addProperty("duration", 10);
            recent.addProperty("current_stream_position", 4);
        });
        stubs.server.StubApp.loadClientConfig(stubs.server.StubApp.start());   // the start's LoadClientConfigTask: the home's tile list pages by its lengths
        activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        controller = activity.getController();
        // the start's auto login and its sequence (the recording store that the cards' record buttons read)
        for (int i = 0; i < 600 && AppManager.dependencies.getLoginController().getLoginStatus() != com.symerex.client.connect.core.login.LoginStatus.LoggedIn; i++) StubApp.settle(1);
        // then its sign-in sequence: the terms, and who is watching (the first profile)
        home = TvShellJobsAppTest.signIn(activity, "Alex");
        for (int i = 0; i < 600 && rowWith(ContentData.Type.VOD) < 0; i++) StubApp.settle(1);
    }

    /**
     * Little Lanterns' airing on now (p-3002) runs from 10 minutes before the stand-in's half hour to 5 past the next (the
     * one before it, p-3001, ends at its start), so whenever a test runs, also across a half hour, it has started and is
     * more than 5 minutes from its end.
     */
    public static void lanternsAiringOnNowAcrossTheHalfHour() throws java.io.IOException {
        StubApp.dataWithList("programs.json", programs -> {
            for (com.google.gson.JsonElement e : programs) {
                com.google.gson.JsonObject p = e.getAsJsonObject();
                if ("p-3001".equals(p.get("program_id").getAsString())) p.addProperty("start_offset_min", -40);
                if ("p-3002".equals(p.get("program_id").getAsString())) { p.addProperty("start_offset_min", -10); p.addProperty("duration_min", 45); }
            }
        });
    }

    @After
    public void tearDown() {
        playback.SignedInApp.releasePlayers();   // the players this test left playing (their events would reach the next test's app)
        StubServer.paidForTest(false);
        StubServer.superAggregationForTest(false);
        StubServer.stop();
        System.clearProperty("stubserver.data");
    }

    private int rowWith(ContentData.Type type) {
        for (int i = 0; home.rowsAdapter != null && i < home.rowsAdapter.size(); i++) {
            Object row = home.rowsAdapter.get(i);
            if (row instanceof ListRow && ((ListRow) row).getAdapter().size() > 0
                    && ((ListRow) row).getAdapter().get(0) instanceof ContentData
                    && ((ContentData) ((ListRow) row).getAdapter().get(0)).type == type) return i;
        }
        return -1;
    }

    private Fragment open(ContentData.Type type) throws InterruptedException {
        ContentData card = (ContentData) ((ListRow) home.rowsAdapter.get(rowWith(type))).getAdapter().get(0);
        home.inlinePlayer.listener.onContentClicked(card);   // the inline info's details action
        for (int i = 0; i < 100 && controller.uiController.getCurrentFragment() == home; i++) StubApp.settle(1);
        return controller.uiController.getCurrentFragment();
    }

    @Test
    public void movieCardOpensTheMovieDetailsWithItsRef() throws Exception {
        Fragment details = open(ContentData.Type.VOD);
        assertTrue(String.valueOf(details), details instanceof MovieDetailsFragment);
        assertEquals("vod", details.getArguments().getString("reftype"));
        assertNotNull(details.getArguments().getString("refid"));
    }

    /** As the user does it: center on the focused home card shows its inline info, center on its watch action opens its details with the seasons and episodes. */
    @Test
    public void centerOnTheFocusedCardShowsItsInfoAndTheInfoOpensItsDetails() throws Exception {
        android.view.View card = activity.getWindow().getDecorView().findFocus();
        ContentData item = (ContentData) ((ListRow) home.rowsAdapter.get(home.modules.getSelectedPosition())).getAdapter().get(0);
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && activity.getWindow().getDecorView().findFocus() == card; i++) StubApp.settle(1);
        assertTrue(home.inlinePlayer.isActive());
        toTheInfosWatchAction();
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && controller.uiController.getCurrentFragment() == home; i++) StubApp.settle(1);
        Fragment details = controller.uiController.getCurrentFragment();
        assertTrue(String.valueOf(details), details instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment);
        assertEquals(item.refId != null ? item.refId : item.id, details.getArguments().getString("refid"));
        // the series' seasons, then the chosen season's episodes (the season search pages its episodes)
        for (int i = 0; i < 600 && rows().size() < 2; i++) StubApp.settle(1);
        java.util.List<ListRow> rows = rows();
        assertTrue(String.valueOf(rows), rows.size() >= 2);
        assertEquals("1", ((app.seasons.SeasonItem) rows.get(0).getAdapter().get(0)).seasonNumber);
        assertEquals(ContentData.ContentType.EPISODE, ((ContentData) rows.get(1).getAdapter().get(0)).contentType);
    }

    /**
     * The Kids row's series card (the stand-in's Little Lanterns): center on it shows the info of the series' first episode
     * once the inline loader's SeriesContent has loaded (its series data, episodes, recording channels: loadEpisodeList, and
     * options) under the card's row, which holds still while the info shows (TaskDispatcher 6 found the row of the inline
     * container); the info's Watch opens that episode with the series' seasons and the season's episodes.
     */
    @Test
    public void seriesCardShowsTheSeriesInfoAndItsWatchOpensTheEpisodeWithTheSeasons() throws Exception {
        int row = rowWith(ContentData.Type.SERIES);
        assertTrue("a series card on the home", row >= 0);
        for (int i = 0; i < 10 && home.modules.getSelectedPosition() != row; i++) move(android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.View.FOCUS_DOWN);
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series' info, the rows holding still under it", () -> ("button_watch".equals(focusedName()) || "button_record".equals(focusedName()))
                && !home.modules.getRowsSupportFragment().getVerticalGridView().isScrollEnabled());
        assertEquals("the series' first episode", "s-lanterns", home.inlinePlayer.infoModel.getContent().seriesId);
        toTheInfosWatchAction();
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the episode's details with the seasons", () -> controller.uiController.getCurrentFragment() instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                && rows().size() >= 2);
        assertEquals("1", ((app.seasons.SeasonItem) rows().get(0).getAdapter().get(0)).seasonNumber);
        assertEquals("s-lanterns", ((ContentData) rows().get(1).getAdapter().get(0)).seriesId);
    }

    /** Record on the details of the focused home card's episode (Harbor Tonight): the series' channels, as shown by {@link #recordOnTheEpisodesDetails}. */
    @Test
    public void boughtChannelRecordOnAnEpisodesDetailsOpensTheSeriesOptions() throws Exception {
        recordOnTheEpisodesDetails();
        TvShellJobsAppTest.await("the series options on the series' channel", () -> controller.uiController.getCurrentFragment() instanceof app.recording.series.RecordOptionsFragment
                && controller.uiController.getCurrentFragment().getView() != null && "Harbor News".equals(((android.widget.TextView) controller.uiController.getCurrentFragment()
                .requireView().findViewById(com.symerex.client.connect.mobile.R.id.series_options_secondary_view)).getText().toString()));
    }

    /** Unbought (the stand-in's billing), the series' channel needs a subscription: Record shows the app's error and no options. */
    @Test
    public void recordOnAnEpisodesDetailsOfAnUnboughtChannelShowsTheError() throws Exception {
        recordOnTheEpisodesDetails();
        // the start's alerts (shown before it) closed with OK as they show
        TvShellJobsAppTest.await("the error", () -> {
            android.app.AlertDialog shown = alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing() ? alert.AlertState.currentDialog : null;
            if (shown == null) return false;
            if ("Something went wrong. Please try again later.".equals(String.valueOf(org.robolectric.Shadows.shadowOf(shown).getMessage()))) return true;
            shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            return false;
        });
        assertTrue(controller.uiController.getCurrentFragment() instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment);
    }

    /** Center on the focused home card, Watch on its info, then Record on the details that opens. */
    private void recordOnTheEpisodesDetails() throws InterruptedException {
        android.view.View card = activity.getWindow().getDecorView().findFocus();
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && activity.getWindow().getDecorView().findFocus() == card; i++) StubApp.settle(1);
        toTheInfosWatchAction();
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the details' Record", () -> controller.uiController.getCurrentFragment() instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                && controller.uiController.getCurrentFragment().getView() != null && controller.uiController.getCurrentFragment().requireView()
                .findViewById(activity.getResources().getIdentifier("button_record", "id", activity.getPackageName())) != null);
        controller.uiController.getCurrentFragment().requireView()
                .findViewById(activity.getResources().getIdentifier("button_record", "id", activity.getPackageName())).performClick();
    }

    /** The details of the home's first card (Harbor Tonight's airing on now, season 1 episode 4) show the season and episode line built for the program (TemplateFormatter's {season_and_episode}). */
    @Test
    public void anEpisodesDetailsShowItsSeasonAndEpisodeLine() throws Exception {
        Fragment details = open(ContentData.Type.PROGRAM);
        java.util.List<String> texts = new java.util.ArrayList<>();
        TvShellJobsAppTest.await("the season and episode line", () -> {
            texts.clear();
            if (details.getView() != null) com.symerex.client.connect.core.epg.EpgJobsTest.collectTexts(details.getView(), texts);
            return texts.contains("S1 E4");
        });
        assertTrue(texts.toString(), texts.contains("Harbor Tonight"));
    }

    /** A movie's details page lists its more-like-this row below the header: the stand-in's recommendations for the movie, without it. */
    @Test
    public void movieDetailsListTheMoviesRelatedContent() throws Exception {
        MovieDetailsFragment details = (MovieDetailsFragment) open(ContentData.Type.VOD);
        TvShellJobsAppTest.await("the related row", () -> !rows().isEmpty());
        androidx.leanback.widget.ObjectAdapter related = rows().get(0).getAdapter();
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < related.size(); i++) ids.add(((ContentData) related.get(i)).id);
        assertTrue(ids.toString(), ids.size() > 1 && !ids.contains(details.getArguments().getString("refid")));
    }

    /** A movie's details loaded offline end on the no-network error, not on the cleared details. */
    @Test
    public void movieDetailsLoadedOfflineEndOnTheNetworkError() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.moviedetails.MovieDetailsViewModel model = new app.moviedetails.MovieDetailsViewModel(org.robolectric.RuntimeEnvironment.getApplication());
        model.loadMovieDetails(new android.os.Bundle());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(model.getDetailsLiveData().getValue());
        assertEquals(com.symerex.client.connect.core.util.DataRequestStatus.NETWORK_ERROR, model.getDetailsLiveData().getValue().getSource());
    }

    /** The home's Continue Watching card (the stand-in's profile stopped The Long Crossing at 1800 of its 7200 s) opens its details with that progress. */
    @Test
    public void aContinueWatchingMoviesDetailsShowItsWatchProgress() throws Exception {
        assertEquals("v-601", ((ContentData) ((ListRow) home.rowsAdapter.get(rowWith(ContentData.Type.VOD))).getAdapter().get(0)).id);
        Fragment details = open(ContentData.Type.VOD);
        TvShellJobsAppTest.await("the progress bar", () -> details.getView() != null && details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.movie_download_progress) != null
                && details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.movie_download_progress).getVisibility() == android.view.View.VISIBLE);
        android.widget.ProgressBar bar = details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.movie_download_progress);
        assertEquals(List.of(1800, 7200), List.of(bar.getProgress(), bar.getMax()));
    }

    /**
     * Super aggregation on (the stand-in's bte2 lineup): the home's Continue Watching movie (The Long Crossing) is Summit
     * Play's, an OTT provider's, so its details show the provider's play button in place of Watch, and the button opens
     * the provider's app as the TV's playback instructions say (its lineup type's intent, with the title's media id).
     */
    @Test
    public void ottMoviesDetailsPlayButtonOpensTheProvidersApp() throws Exception {
        assertEquals("v-601", ((ContentData) ((ListRow) home.rowsAdapter.get(rowWith(ContentData.Type.VOD))).getAdapter().get(0)).id);
        Fragment details = open(ContentData.Type.VOD);
        android.view.View play = providersPlayButton(details);
        assertEquals(android.view.View.GONE, details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.watch_button).getVisibility());
        play.performClick();
        android.content.Intent launched = null;
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) launched = i;
        assertTheProvidersAppOpened(launched);
    }

    /**
     * The provider's app not installed (nothing takes its intent; the device has the store): the OTT play button opens the
     * store at the app's page instead (the instructions' playerDownloadUrl).
     */
    @Test
    public void ottMoviesPlayButtonWithoutTheProvidersAppOpensTheStore() throws Exception {
        Fragment details = open(ContentData.Type.VOD);
        android.view.View play = providersPlayButton(details);
        android.content.ComponentName store = new android.content.ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        android.content.IntentFilter storeLinks = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        storeLinks.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        storeLinks.addDataScheme("market");
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, storeLinks);
        org.robolectric.Shadows.shadowOf(activity.getApplication()).checkActivities(true);   // an intent nothing takes is not started
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) { }
        play.performClick();
        android.content.Intent launched = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("the store opened", launched);
        assertEquals("com.android.vending", launched.getPackage());
        assertEquals("market://details?id=test.summit.player", String.valueOf(launched.getData()));
    }

    /**
     * Super aggregation with exclusive content on, bought (the Basic offer the video carries, so it is available): on the
     * details of the home's Continue Watching movie (The Long Crossing, Summit Play's), the remote's play key opens the
     * provider's app (the title's exclusive media).
     */
    @Test
    public void ottBoughtMoviesDetailsPlayKeyOpensTheProvidersApp() throws Exception {
        Fragment details = open(ContentData.Type.VOD);
        TvShellJobsAppTest.await("the movie's details selected", () -> details instanceof MovieDetailsFragment
                && ((MovieDetailsFragment) details).contentData != null && "v-601".equals(((MovieDetailsFragment) details).contentData.id));
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) { }
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_MEDIA_PLAY);
        android.content.Intent launched = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTheProvidersAppOpened(launched);
    }

    /** The details' OTT play button (the provider's), once it shows. */
    private static android.view.View providersPlayButton(Fragment details) {
        TvShellJobsAppTest.await("the provider's play button", () -> details.getView() != null && details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.backdrop_image) != null
                && details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.backdrop_image).getVisibility() == android.view.View.VISIBLE);
        return details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.backdrop_image);
    }

    /** Summit Play's app opened with The Long Crossing's media, as the TV's playback instructions say. */
    private static void assertTheProvidersAppOpened(android.content.Intent launched) {
        assertNotNull("the provider's app opened", launched);
        assertEquals("test.summit.player", launched.getPackage());
        assertEquals(android.content.Intent.ACTION_VIEW, launched.getAction());
        assertEquals("summit://play/vod-media-601", String.valueOf(launched.getData()));
    }

    /**
     * Bought (the test's purchase of the Basic offer, which the stand-in's videos carry), Watch on the details of the home's
     * Continue Watching movie (The Long Crossing, stopped at 4 s) passes the subscription check and plays it on from there,
     * full screen: the details closed and the home hidden over the player.
     */
    @Test
    public void boughtContinueWatchingMoviesWatchPlaysItOnFromItsSavedPosition() throws Exception {
        assertEquals("v-601", ((ContentData) ((ListRow) home.rowsAdapter.get(rowWith(ContentData.Type.VOD))).getAdapter().get(0)).id);
        pressWatchOnTheContinueWatchingMoviesDetails();
        awaitPlaying("v-601");
        TvShellJobsAppTest.await("full screen", () -> controller.uiController.getCurrentFragment() == home && home.isHidden());
        assertEquals(0, controller.uiController.getBackStack().size());
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        assertEquals(4, session.getCurrentRequest().getSeekPosition());
        assertTrue(String.valueOf(session.player.getMediaTime2()), session.player.getMediaTime2() >= 4);
    }

    /**
     * Not bought (the stand-in's billing answers unpaid), Watch on the details of the home's Continue Watching movie
     * (The Long Crossing) stops at the purchase check: the subscription alert shows, and the movie does not play.
     */
    @Test
    public void unboughtContinueWatchingMoviesWatchShowsTheSubscriptionAlert() throws Exception {
        pressWatchOnTheContinueWatchingMoviesDetails();
        // the start's alerts (shown before it) closed with their button as they show
        TvShellJobsAppTest.await("the subscription alert", () -> {
            alert.MobiAlertDialog shown = alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing() ? alert.AlertState.currentDialog : null;
            if (shown == null) return false;
            List<String> texts = new java.util.ArrayList<>();
            com.symerex.client.connect.core.epg.EpgJobsTest.collectTexts(shown.getWindow().getDecorView(), texts);
            if (String.join("|", texts).contains("Not in your subscription")) return true;
            shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            return false;
        });
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        assertTrue("the movie does not play", session == null || session.getCurrentSession() == null || session.getCurrentSession().getContent() == null
                || !"v-601".equals(session.getCurrentSession().getContent().id) || session.stateMachine.getState() != com.symerex.client.connect.core.media.session.State.PLAYING);
    }

    /**
     * Bought, Watch on the details of the home's Popular Movies card Glass Orchard (the stand-in's shared ref sr-v-602,
     * which holds the movie's video) plays the video that the shared ref resolves to (MediaPlaybackHelper.getContentList).
     */
    @Test
    public void boughtPopularMoviesSharedRefsWatchPlaysItsMovie() throws Exception {
        ContentData card = null;
        for (int i = 0; home.rowsAdapter != null && i < home.rowsAdapter.size(); i++) {
            ListRow row = (ListRow) home.rowsAdapter.get(i);
            for (int j = 0; row.getHeaderItem() != null && "Popular Movies".equals(row.getHeaderItem().getName()) && j < row.getAdapter().size(); j++) {
                if ("Glass Orchard".equals(((ContentData) row.getAdapter().get(j)).name)) card = (ContentData) row.getAdapter().get(j);
            }
        }
        home.inlinePlayer.listener.onContentClicked(card);   // the inline info's Watch: the card's details
        for (int i = 0; i < 100 && controller.uiController.getCurrentFragment() == home; i++) StubApp.settle(1);
        pressWatchOnTheDetails(controller.uiController.getCurrentFragment());
        awaitPlaying("v-602");
    }

    /**
     * Bought, The Long Crossing playing from its saved 4 s (the Continue Watching movie's details' Watch): back twice (the
     * details, the home) leaves the player full screen, where D-pad left (rewind) moves the same movie's position back a
     * step (10 s, to its start), then D-pad right (fast forward) a step on (to the end of the stand-in's 10 s stream) at once.
     */
    @Test
    public void boughtContinueWatchingMoviesWatchThenRewindAndFastForwardMoveThePosition() throws Exception {
        rewindThenFastForwardFullScreen(android.view.KeyEvent.KEYCODE_DPAD_LEFT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /** The same with the remote's media keys: MEDIA_REWIND moves the position back a step, MEDIA_FAST_FORWARD a step on. */
    @Test
    public void boughtContinueWatchingMoviesWatchThenTheMediaKeysRewindAndFastForwardThePosition() throws Exception {
        rewindThenFastForwardFullScreen(android.view.KeyEvent.KEYCODE_MEDIA_REWIND, android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    }

    /** The Continue Watching movie's Watch, back twice to the player full screen, then [rewind] and [fastForward] pressed. */
    private void rewindThenFastForwardFullScreen(int rewind, int fastForward) throws Exception {
        pressWatchOnTheContinueWatchingMoviesDetails();
        awaitPlaying("v-601");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        for (int i = 0; i < 4 && !home.isHidden(); i++) {   // back from the details, then from the home: the player full screen
            StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_BACK);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        long before = session.player.getMediaTime2();
        assertTrue(String.valueOf(before), before >= 4);
        StartApp.pressKey(activity, rewind);
        // the same movie, back before the second it was at
        TvShellJobsAppTest.await("rewound", () -> plays("v-601") && session.player.getMediaTime2() < before);
        long rewound = session.player.getMediaTime2(), pressed = android.os.SystemClock.uptimeMillis();
        StartApp.pressKey(activity, fastForward);
        // the same movie 10 s on (its last second, or its end) at once, not in the seconds it plays to get there
        TvShellJobsAppTest.await("fast forwarded", () -> !"v-601".equals(contentId()) || session.player == null || session.player.getMediaTime2() >= rewound + 9);
        long took = android.os.SystemClock.uptimeMillis() - pressed;
        assertTrue("fast forwarded after " + took + " ms", took < 5000);
    }

    /** Waits until the movie with [id] plays; the start's alerts (shown before it) closed with OK as they show. */
    private static void awaitPlaying(String id) {
        TvShellJobsAppTest.await(id + " playing", () -> {
            android.app.AlertDialog shown = alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing() ? alert.AlertState.currentDialog : null;
            if (shown != null) shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            return plays(id);
        });
    }

    /** Whether the movie with [id] plays. */
    private static boolean plays(String id) {
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        return session != null && session.stateMachine.getState() == com.symerex.client.connect.core.media.session.State.PLAYING && id.equals(contentId());
    }

    /** The id of the content in the player's session, if any. */
    private static String contentId() {
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        return session == null || session.getCurrentSession() == null || session.getCurrentSession().getContent() == null ? null : session.getCurrentSession().getContent().id;
    }

    /** Opens the details of the home's Continue Watching movie and presses their Watch once it shows. */
    private void pressWatchOnTheContinueWatchingMoviesDetails() throws Exception {
        pressWatchOnTheDetails(open(ContentData.Type.VOD));
    }

    /** Presses the Watch of [details] once it shows. */
    private static void pressWatchOnTheDetails(Fragment details) {
        TvShellJobsAppTest.await("the details' Watch", () -> details.getView() != null && details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.watch_button) != null
                && details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.watch_button).getVisibility() == android.view.View.VISIBLE);
        details.requireView().findViewById(com.symerex.client.connect.mobile.R.id.watch_button).performClick();
    }

    /**
     * A movie the app plays itself (its provider is no OTT app): center on its home card shows its info with Watch
     * focused, and Watch opens its details with their Watch focused.
     */
    @Test
    public void movieInfoShowsWatchAndWatchOpensItsDetailsWithWatch() throws Exception {
        int row = -1, index = -1;
        for (int i = 0; home.rowsAdapter != null && i < home.rowsAdapter.size() && row < 0; i++) {
            androidx.leanback.widget.ObjectAdapter items = ((ListRow) home.rowsAdapter.get(i)).getAdapter();
            for (int j = 0; j < items.size(); j++) if ("v-602".equals(((ContentData) items.get(j)).id)) { row = i; index = j; }
        }
        assertTrue("the movie is on the home", row >= 0);
        for (int i = 0; i < 10 && home.modules.getSelectedPosition() != row; i++) move(android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.View.FOCUS_DOWN);
        for (int i = 0; i < index; i++) move(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.View.FOCUS_RIGHT);
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && !"watch_button".equals(focusedName()); i++) StubApp.settle(1);
        assertEquals("the info's Watch", "watch_button", focusedName());
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && !(controller.uiController.getCurrentFragment() instanceof MovieDetailsFragment); i++) StubApp.settle(1);
        MovieDetailsFragment details = (MovieDetailsFragment) controller.uiController.getCurrentFragment();
        assertEquals("v-602", details.getArguments().getString("refid"));
        for (int i = 0; i < 100 && !"watch_button".equals(focusedName()); i++) StubApp.settle(1);
        assertEquals("the details' Watch", "watch_button", focusedName());
    }

    /**
     * The settings key, Manage Recordings (D-pad center): the card of the recorded series (the stand-in's Morning Tide, its
     * recorded episode rec-1) opens the series' recorded details (the Recorded tab's RecordingDetailsType), which list
     * the recording in rows that play and delete it.
     */
    @Test
    public void manageRecordingsRecordedSeriesCardOpensTheSeriesRecordedDetails() throws Exception {
        TvShellJobsAppTest.centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.manageRecordings));
        TvShellJobsAppTest.await("the recorded series' card", () -> controller.uiController.getCurrentFragment() instanceof app.recording.series.ManageRecordingsFragment2
                && controller.uiController.getCurrentFragment().getView() != null && TvShellJobsAppTest.card(controller.uiController.getCurrentFragment().requireView(), c -> "Morning Tide".equals(c.name)) != null);
        TvShellJobsAppTest.card(controller.uiController.getCurrentFragment().requireView(), c -> "Morning Tide".equals(c.name)).performClick();
        TvShellJobsAppTest.await("the series' recorded details with its recording", () -> controller.uiController.getCurrentFragment() instanceof app.recording2.SeriesRecordingDetailsRecordedFragment
                && ((app.recording2.SeriesRecordingDetailsRecordedFragment) controller.uiController.getCurrentFragment()).episodeAdapter.size() > 0);
        app.recording2.SeriesRecordingDetailsRecordedFragment details = (app.recording2.SeriesRecordingDetailsRecordedFragment) controller.uiController.getCurrentFragment();
        assertEquals("rec-1", ((app.tv.filter.ContentItem) details.episodeAdapter.get(0)).content.recording.id);
    }

    private void move(int code, int direction) throws InterruptedException {
        press(activity, code, direction);
        StubApp.settle(2);
    }

    /** A D-pad key; one that no view took moves the focus, as the window's view root does (StartApp's key step). */
    public static void press(TVMainActivity activity, int code, int direction) {
        android.view.View before = activity.getWindow().getDecorView().findFocus();
        StartApp.pressKey(activity, code);
        android.view.View next = before == null || activity.getWindow().getDecorView().findFocus() != before ? null : before.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    /** The rows of the details page on show (the season row, the episode rows, the related row). */
    private java.util.List<ListRow> rows() {
        java.util.List<ListRow> rows = new java.util.ArrayList<>();
        Fragment shown = controller.uiController.getCurrentFragment();
        app.details.DetailsFragment details = shown instanceof app.details.DetailsFragment ? (app.details.DetailsFragment) shown : null;
        androidx.leanback.widget.ObjectAdapter adapter = details == null || details.rowsFragment == null ? null : details.rowsFragment.getAdapter();
        for (int i = 0; adapter != null && i < adapter.size(); i++) {
            if (adapter.get(i) instanceof ListRow) rows.add((ListRow) adapter.get(i));
        }
        return rows;
    }

    private String focusedName() {
        android.view.View focus = activity.getWindow().getDecorView().findFocus();
        return focus == null || focus.getId() == android.view.View.NO_ID ? null : activity.getResources().getResourceEntryName(focus.getId());
    }

    /**
     * The info's actions are record, then watch, as EpisodePresenter links them (watch the last: its right is held);
     * the first shown takes the focus (record, once the program's record action is bound): right from record reaches watch.
     */
    private void toTheInfosWatchAction() throws InterruptedException {
        if ("button_record".equals(focusedName())) StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        // after the TV sign-in the record action is bound again and takes the focus back: focus watch as the right key did
        if (!"button_watch".equals(focusedName())) ((android.view.View) activity.getWindow().getDecorView().findFocus().getParent())
                .findViewById(activity.getResources().getIdentifier("button_watch", "id", activity.getPackageName())).requestFocus();
        assertEquals("button_watch", focusedName());
    }
}
