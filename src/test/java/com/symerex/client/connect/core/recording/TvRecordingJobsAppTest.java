package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;

import app.cymevan.SectionsBaseFragment;
import app.ondemand.shows.DetailsSeriesEpisodeFragment;
import app.recording.series.ManageRecordingsFragment2;
import app.recording.series.RecordAssetOptionsOverlayFragment;
import app.recording.series.RecordOptionsFragment;
import app.recording.series.RecordingListPresenter;
import app.recording.series.RecordingOptionsFragment;
import app.recording2.SeriesRecordingDetailsRecordedFragment;
import app.recording2.SeriesRecordingDetailsScheduledFragment;
import app.seasons.SeasonItem;
import app.series.SeriesContent;
import app.tv.filter.ContentItem;
import app.tv.filter.ContentRowItem;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.start.StartApp;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvDetailsJobsTest;
import com.symerex.client.connect.tv.TvShellJobsAppTest;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/** Recording from the TV start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvRecordingJobsAppTest {

    @After
    public void tearDown() {
        StubServer.paidForTest(false);
        StubServer.stop();
        // the recordings this app stored (a series recorded here): the store is kept for the next test's app, whose
        // info would read the series as recorded
        RecordingManager.recordingStorage.clearAll();
        // the login sequence's InitializeRecordingManager counts as done while this process-wide mark is set (isCompleted):
        // the next test's app would skip it and load no recordings (its info then offers no record action)
        RecordingManager.recordingsLoaded = false;
        System.clearProperty("stubserver.data");
        featureflags.FeatureFlagStore.INSTANCE.getCache().remove("enable_keep_at_most");
    }

    private static View focused(TVMainActivity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    private static String name(View v) {
        return v == null || v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
    }

    /**
     * With the channel bought (the test's own billing switch), the home's first card (Harbor Tonight, an episode of
     * s-harbor on ch-101, on now): center shows its info with Record focused, Record opens the series' options (the
     * channel that airs it), and their Record records the series: the episode on now records and the rule is kept; back on
     * the home, center on the card shows its info again, whose Cancel (action 6) opens the series' recorded details with
     * the series' episode listed.
     */
    @Test
    public void recordFromTheTvInfoOnABoughtChannelRecordsTheSeries() throws Exception {
        TVMainActivity activity = recordTheFirstCardsSeries();
        // the stand-in lists it back
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        assertEquals("ongoing", RecordingManager.recordingStorage.findRecordingByProgramId("p-1003").recording_status);
        assertNotNull(RecordingManager.getSeriesRecording("s-harbor"));
        // back on the home, center on the refocused card shows its info again, its record action now Cancel (action 6, a series episode)
        TvShellJobsAppTest.await("the home's card", () -> TvShellJobsAppTest.screen(activity) instanceof SectionsBaseFragment
                && focused(activity) instanceof DraweeCardView);
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the info again", () -> "button_record".equals(name(focused(activity))));
        assertEquals("Cancel", ((TextView) focused(activity)).getText().toString());
        // which opens the series' recorded details (its episodes active): the synced episodes listed, no empty text
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series' recorded details", () -> TvShellJobsAppTest.screen(activity) instanceof SeriesRecordingDetailsRecordedFragment
                && ((SeriesRecordingDetailsRecordedFragment) TvShellJobsAppTest.screen(activity)).episodeAdapter.size() > 0);
        SeriesRecordingDetailsRecordedFragment details = (SeriesRecordingDetailsRecordedFragment) TvShellJobsAppTest.screen(activity);
        assertEquals("p-1004", ((ContentItem) details.episodeAdapter.get(0)).content.recording.program_id);
        assertEquals(View.GONE, details.messageText.getVisibility());
    }

    /**
     * With the channels bought (the test's own billing switch): the home's Kids row holds the shared reference of Little
     * Lanterns (s-lanterns, its airings loaded with its details). Center on its card shows its info, whose Record (action 7:
     * a shared reference with several recordable airings) opens its airings' options (RecordAssetOptionsOverlayFragment
     * with RecordingOptionsFragment, the airings' row); center on the airing opens its details, whose Record records it
     * with its series (the series options' Record), and the stand-in lists it.
     */
    @Test
    public void aSharedRefsRecordFromTheTvInfoOffersItsAiringsAndRecordsOne() throws Exception {
        StubServer.paidForTest(true);   // tearDown sets it back
        // A live airing is not recordable in its last 5 minutes (RecordingUtils.isRecordable) and the stand-in's p-3002
        // runs the half hour the test starts in
        com.symerex.client.connect.tv.TvDetailsJobsTest.lanternsAiringOnNowAcrossTheHalfHour();
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        SectionsBaseFragment home = TvShellJobsAppTest.signIn(activity, "Alex");
        TvShellJobsAppTest.await("the home's rows", () -> home.rowsAdapter != null && home.rowsAdapter.size() == 6);
        androidx.leanback.widget.ObjectAdapter kids = ((ListRow) home.rowsAdapter.get(4)).getAdapter();
        TvShellJobsAppTest.await("the Kids row's shared reference", () -> indexOf(kids, ContentData.Type.SHARED_REF) >= 0);
        // the user moves down to Kids and right to the shared reference (after the row's series)
        home.modules.getRowsSupportFragment().setSelectedPosition(4, false,
                new androidx.leanback.widget.ListRowPresenter.SelectItemViewHolderTask(indexOf(kids, ContentData.Type.SHARED_REF)));
        TvShellJobsAppTest.await("the shared reference's card", () -> TvShellJobsAppTest.card(home.requireView(), c -> c.type == ContentData.Type.SHARED_REF) != null);
        TvShellJobsAppTest.card(home.requireView(), c -> c.type == ContentData.Type.SHARED_REF).requestFocus();
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("its info's record action", () -> "button_record".equals(name(focused(activity))));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the airings' options", () -> TvShellJobsAppTest.screen(activity) instanceof RecordAssetOptionsOverlayFragment
                && options(activity) != null && options(activity).rowsAdapter != null && options(activity).rowsAdapter.size() > 0);
        ContentRowItem airings = (ContentRowItem) options(activity).rowsAdapter.get(0);
        assertEquals("p-3002", airings.content.id);
        assertEquals("s-lanterns", airings.content.seriesId);
        TvShellJobsAppTest.await("the airing's card focused", () -> focused(activity) != null && options(activity).getView() != null
                && options(activity).requireView().findFocus() == focused(activity));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the airing's details, its Record", () -> TvShellJobsAppTest.screen(activity) instanceof DetailsSeriesEpisodeFragment
                && "button_record".equals(name(focused(activity))));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series options", () -> "series_options_action".equals(name(focused(activity))));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the airing and its series recorded", () -> RecordingManager.getSeriesRecording("s-lanterns") != null
                && RecordingManager.recordingStorage.findRecordingByProgramId("p-3002") != null);
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in lists it back
        assertNotNull(RecordingManager.recordingStorage.findRecordingByProgramId("p-3002"));
        assertNotNull(RecordingManager.getSeriesRecording("s-lanterns"));
    }

    /** The position of the first item of {@code type} in a row's items, or -1. */
    private static int indexOf(androidx.leanback.widget.ObjectAdapter items, ContentData.Type type) {
        for (int i = 0; i < items.size(); i++) if (((ContentData) items.get(i)).type == type) return i;
        return -1;
    }

    /** The airings' options (RecordingOptionsFragment) in the options overlay on show, or null. */
    private static RecordingOptionsFragment options(TVMainActivity activity) {
        return TvShellJobsAppTest.screen(activity) instanceof RecordAssetOptionsOverlayFragment
                ? (RecordingOptionsFragment) TvShellJobsAppTest.screen(activity).getChildFragmentManager().findFragmentByTag("RecordAssetOptionsOverlayTag") : null;
    }

    /**
     * From the TV start with the channel bought (the test's own billing switch): center on the home's first card (Harbor
     * Tonight), the info's Record, the series options' Record: the series' rule is kept. Returns the activity, back on the home.
     */
    private static TVMainActivity recordTheFirstCardsSeries() throws Exception {
        TVMainActivity activity = onTheHomeWithTheChannelBought();
        openTheFirstCardsSeriesOptions(activity);
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series recorded", () -> RecordingManager.getSeriesRecording("s-harbor") != null
                && RecordingManager.recordingStorage.findRecordingByProgramId("p-1003") != null);
        return activity;
    }

    /** The TV start, signed in, on the home, with the channel bought (the test's own billing switch). */
    private static TVMainActivity onTheHomeWithTheChannelBought() throws Exception {
        StubServer.paidForTest(true);   // tearDown sets it back
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        return activity;
    }

    /** From the home: center on its first card (Harbor Tonight), the info's Record: the series options, their Record focused. */
    private static RecordOptionsFragment openTheFirstCardsSeriesOptions(TVMainActivity activity) {
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the info's Record", () -> "button_record".equals(name(focused(activity))));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series options", () -> "series_options_action".equals(name(focused(activity))));
        assertTrue(TvShellJobsAppTest.screen(activity) instanceof RecordOptionsFragment);
        View options = TvShellJobsAppTest.screen(activity).requireView();
        TextView channels = options.findViewById(com.symerex.client.connect.mobile.R.id.series_options_secondary_view);
        assertEquals("Harbor News", channels.getText().toString());
        // under its label
        android.view.ViewGroup column = (android.view.ViewGroup) channels.getParent();
        assertEquals("CHANNELS:", ((TextView) column.getChildAt(column.indexOfChild(channels) - 1)).getText().toString());
        return (RecordOptionsFragment) TvShellJobsAppTest.screen(activity);
    }

    /**
     * With the keep-at-most choice on (the feature flag enable_keep_at_most, set by this test, and the client config's
     * choices): the TV series options' keep-at-most value opens its screen (SeriesKeepAtMostFragment), whose "3 Episodes"
     * goes back to the options, which show it; their Record records the series keeping at most 3 episodes, as the
     * stand-in lists it back.
     */
    @Test
    public void theTvSeriesOptionsKeepAtMostChoiceIsKeptByTheRecordedSeries() throws Exception {
        StubApp.dataWith("config.json", c -> c.getAsJsonObject("client_config").add("recordings_series_keep_all_supported_list",
                com.google.gson.JsonParser.parseString("[{\"1 Episode\": 1}, {\"3 Episodes\": 3}, {\"Keep all\": -1}]")));
        TVMainActivity activity = onTheHomeWithTheChannelBought();
        featureflags.FeatureFlagStore.INSTANCE.getCache().put("enable_keep_at_most", true);   // tearDown takes it out
        View options = openTheFirstCardsSeriesOptions(activity).requireView();
        TextView keepAtMost = options.findViewById(com.symerex.client.connect.tv.R.id.series_options_value_label);
        assertEquals(View.VISIBLE, options.findViewById(com.symerex.client.connect.tv.R.id.button_row_layout).getVisibility());
        keepAtMost.performClick();
        TvShellJobsAppTest.await("the keep-at-most screen", () -> keepAtMostScreen(activity) != null && keepAtMostScreen(activity).getView() != null);
        keepAtMostScreen(activity).requireView().findViewWithTag(3).performClick();
        TvShellJobsAppTest.await("back on the options", () -> keepAtMostScreen(activity) == null);
        assertEquals("3 Episodes", keepAtMost.getText().toString());
        options.findViewById(com.symerex.client.connect.tv.R.id.series_options_action).performClick();
        TvShellJobsAppTest.await("the series recorded", () -> RecordingManager.getSeriesRecording("s-harbor") != null);
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in lists it back
        assertEquals(3, RecordingManager.getSeriesRecording("s-harbor").getKeepAtMost());
    }

    /**
     * The record key's handler (SeriesRecordingActionHandler), kept by its screen: a series recording of a program the
     * stand-in doesn't know (its lookup fails) is reported cancelled, and the same handler's next one (Harbor Tonight,
     * p-1003, with the channel bought) still opens the series options, whose Record records the series.
     */
    @Test
    public void aSeriesRecordingAfterAFailedLookupOnTheSameHandlerGoesThrough() throws Exception {
        TVMainActivity activity = onTheHomeWithTheChannelBought();
        app.recording.series.SeriesRecordingActionHandler handler = new app.recording.series.SeriesRecordingActionHandler(
                activity, activity.getController().uiController, activity.getController());
        int[] cancelled = {0};
        handler.startSeriesRecording(liteProgram("p-none"), (result, error, subscribed) -> cancelled[0]++);
        TvShellJobsAppTest.await("the failed lookup reported", () -> cancelled[0] == 1);
        handler.startSeriesRecording(liteProgram("p-1003"), null);
        TvShellJobsAppTest.await("the series options, loaded", () -> TvShellJobsAppTest.screen(activity) instanceof RecordOptionsFragment
                && TvShellJobsAppTest.screen(activity).getView() != null && "Harbor News".equals(((TextView) TvShellJobsAppTest.screen(activity)
                .requireView().findViewById(com.symerex.client.connect.mobile.R.id.series_options_secondary_view)).getText().toString()));
        TvShellJobsAppTest.screen(activity).requireView().findViewById(com.symerex.client.connect.tv.R.id.series_options_action).performClick();
        TvShellJobsAppTest.await("the series recorded", () -> RecordingManager.getSeriesRecording("s-harbor") != null);
    }

    private static ContentData liteProgram(String id) {
        ContentData content = new com.symerex.client.connect.core.datasources.PlainContentData();
        content.liteProgram = new com.symerex.client.rest.data.liteEpg.LiteProgramData();
        content.liteProgram.setId(id);
        return content;
    }

    private static app.recording.series.SeriesKeepAtMostFragment keepAtMostScreen(TVMainActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.recording.series.SeriesKeepAtMostFragment && f.isAdded()) return (app.recording.series.SeriesKeepAtMostFragment) f;
        }
        return null;
    }

    /**
     * With a later Morning Tide airing (3x13) also set to record (the test's own program and recording at the stand-in), the
     * home's My Recordings card (rec-1) center, its info's record action (Cancel) opens the series' recorded details with
     * both recordings; the recorded episode's Delete deletes it, and the details' refresh (DispatchingCallback kind 17)
     * loads the series again: only the scheduled 3x13 is listed.
     */
    @Test
    public void theTvRecordedSeriesDetailsRowsDeleteListsTheSeriesAgainWithoutIt() throws Exception {
        StubApp.dataWithList("programs.json", programs -> {
            for (com.google.gson.JsonElement p : programs) if ("p-1001".equals(p.getAsJsonObject().get("program_id").getAsString())) {
                com.google.gson.JsonObject later = p.getAsJsonObject().deepCopy();
                later.addProperty("program_id", "p-1099");
                later.addProperty("start_offset_min", 120);
                later.addProperty("episode_number", 13);
                programs.add(later);
                break;
            }
        });
        StubApp.dataWithList("recordings.json", recordings -> recordings.add(com.google.gson.JsonParser.parseString(
                "{\"recording_id\": \"rec-9\", \"profile_id\": \"prof-1\", \"program_id\": \"p-1099\", \"recording_type\": \"single\", \"post_roll_duration\": 0}")));
        TVMainActivity activity = morningTidesRecordActionPressed();
        TvShellJobsAppTest.await("the series' recorded details with both recordings", () -> TvShellJobsAppTest.screen(activity) instanceof SeriesRecordingDetailsRecordedFragment
                && ((SeriesRecordingDetailsRecordedFragment) TvShellJobsAppTest.screen(activity)).episodeAdapter.size() == 2);
        SeriesRecordingDetailsRecordedFragment details = (SeriesRecordingDetailsRecordedFragment) TvShellJobsAppTest.screen(activity);
        TvShellJobsAppTest.await("the rows laid out", () -> details.rowsFragment.gridView != null && details.rowsFragment.gridView.getChildCount() == 2);
        RecordingListPresenter.RecordingViewHolder recorded = null;
        for (int i = 0; i < 2; i++) if ("rec-1".equals(((ContentItem) details.episodeAdapter.get(i)).content.recording.id)) recorded = row(details, i);
        assertEquals(View.VISIBLE, recorded.getDeleteButton().getVisibility());
        recorded.getDeleteButton().performClick();
        TvShellJobsAppTest.await("the series listed again without it", () -> details.episodeAdapter.size() == 1);
        assertEquals("rec-9", ((ContentItem) details.episodeAdapter.get(0)).content.recording.id);
    }

    /**
     * A series recorded from the TV start (Harbor Tonight) is listed in Manage Recordings' Scheduled tab, in its series
     * row, its card titled with the series' title; a click on the card opens the series' scheduled details (the Scheduled
     * tab's RecordingDetailsType), which list the series' recordings.
     */
    @Test
    public void aRecordedSeriesRuleIsListedInTheScheduledSeriesRowAndItsCardOpensTheSeries() throws Exception {
        TVMainActivity activity = recordTheFirstCardsSeries();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in lists it back
        TvShellJobsAppTest.await("the home", () -> TvShellJobsAppTest.screen(activity) instanceof SectionsBaseFragment);
        ManageRecordingsFragment2 manage = openManageRecordings(activity);
        TvShellJobsAppTest.await("the recorded tab", () -> !rows(manage).isEmpty());
        manage.requireView().findViewById(com.symerex.client.connect.tv.R.id.recordingMeterSecondTab).requestFocus();   // the D-pad on the Scheduled tab
        assertEquals("Series: Harbor Tonight", rows(manage).get(0));
        TvShellJobsAppTest.await("the series' card", () -> TvShellJobsAppTest.card(manage.requireView(),
                c -> c.type == ContentData.Type.SERIES_RECORDING) != null);
        DraweeCardView card = (DraweeCardView) TvShellJobsAppTest.card(manage.requireView(), c -> c.type == ContentData.Type.SERIES_RECORDING);
        assertEquals("Harbor Tonight", card.getTitleText().toString());
        card.performClick();
        TvShellJobsAppTest.await("the series' scheduled details with its recordings", () -> TvShellJobsAppTest.screen(activity) instanceof SeriesRecordingDetailsScheduledFragment
                && ((SeriesRecordingDetailsScheduledFragment) TvShellJobsAppTest.screen(activity)).episodeAdapter.size() > 0);
        SeriesRecordingDetailsScheduledFragment details = (SeriesRecordingDetailsScheduledFragment) TvShellJobsAppTest.screen(activity);
        assertEquals("s-harbor", ((ContentItem) details.episodeAdapter.get(0)).content.seriesId);
    }

    /** The TV settings' Manage Recordings (D-pad center): the manage-recordings screen, once laid out. */
    private static ManageRecordingsFragment2 openManageRecordings(TVMainActivity activity) {
        TvShellJobsAppTest.centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.manageRecordings));
        TvShellJobsAppTest.await("manage recordings", () -> TvShellJobsAppTest.screen(activity) instanceof ManageRecordingsFragment2
                && TvShellJobsAppTest.screen(activity).getView() != null);
        return (ManageRecordingsFragment2) TvShellJobsAppTest.screen(activity);
    }

    /** The rows under the manage-recordings meter: "header: titles" for each list row. */
    private static java.util.List<String> rows(ManageRecordingsFragment2 screen) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 1; i < screen.rowsAdapter.size(); i++) {
            if (!(screen.rowsAdapter.get(i) instanceof ListRow)) continue;
            ListRow row = (ListRow) screen.rowsAdapter.get(i);
            java.util.List<String> titles = new java.util.ArrayList<>();
            for (int j = 0; j < row.getAdapter().size(); j++) titles.add(((ContentData) row.getAdapter().get(j)).title);
            out.add(row.getHeaderItem().getName() + ": " + String.join(", ", titles));
        }
        return out;
    }

    /**
     * The TV settings' Manage Recordings (D-pad center) opens the manage-recordings screen: the usage meter shows the
     * stored quota in hours, the Recorded tab the recorded series (Morning Tide); the Scheduled tab, on focus, the
     * scheduled movie (Harbor Lights) in the movies (the individual episodes' row takes no movie).
     */
    @Test
    public void theTvSettingsManageRecordingsShowsTheQuotaAndTheRecordedAndScheduledTabs() throws Exception {
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        ManageRecordingsFragment2 manage = openManageRecordings(activity);
        TvShellJobsAppTest.await("the recorded series", () -> rows(manage).equals(java.util.List.of("Series: Morning Tide")));
        View screen = manage.requireView();
        long allotted = RecordingManager.recordingStorage.getRecordingLimits().time_alloted;
        assertEquals("of " + Math.round(allotted / 60.0) + " hours", ((TextView) screen.findViewById(com.symerex.client.connect.tv.R.id.usageMeterSecondaryText)).getText().toString());
        assertTrue(((TextView) screen.findViewById(com.symerex.client.connect.tv.R.id.usageMeterPrimaryText)).getText().toString().endsWith(" hours used"));
        screen.findViewById(com.symerex.client.connect.tv.R.id.recordingMeterSecondTab).requestFocus();   // the D-pad on the Scheduled tab
        assertEquals(java.util.List.of("Movies: Harbor Lights"), rows(manage));
    }

    /** TV Manage Recordings' tabs stand in a row: from the recorded rows, up reaches Recorded and right Scheduled, which lists Harbor Lights. */
    @Test
    public void theTvManageRecordingsTabsAreARowThatTheDpadCrosses() throws Exception {
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        ManageRecordingsFragment2 manage = openManageRecordings(activity);
        TvShellJobsAppTest.await("the recorded series", () -> rows(manage).equals(java.util.List.of("Series: Morning Tide")));
        TvShellJobsAppTest.await("a recorded card focused", () -> focused(activity) instanceof DraweeCardView);
        TvDetailsJobsTest.press(activity, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        assertEquals("recordingMeterFirstTab", name(focused(activity)));
        TvDetailsJobsTest.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        assertEquals("recordingMeterSecondTab", name(focused(activity)));
        assertEquals(java.util.List.of("Movies: Harbor Lights"), rows(manage));
    }

    /**
     * The TV's recordings links open the recordings screen (Manage Recordings) on the tab the link names: navigate/scheduled
     * (TVDeeplinkActionHandler.goToScheduledRecordings) on its Scheduled tab, the scheduled movie (Harbor Lights) in the
     * movies; navigate/saved_recording on its Saved tab, the kept recording (rec-1, Morning Tide); the recordings screens' own
     * link (recordings/series) on its Recorded tab. The D-pad used before (as on a TV), the focus lands on the link's tab.
     */
    @Test
    public void theRecordingsLinksOpenManageRecordingsOnTheTabTheyName() throws Exception {
        StubApp.dataWithList("recordings.json", recordings -> recordings.get(0).getAsJsonObject().addProperty("retain", true));
        StubApp.loadClientConfig(StubApp.start());
        org.robolectric.android.controller.ActivityController<TVMainActivity> tv = Robolectric.buildActivity(TVMainActivity.class).setup();
        TvShellJobsAppTest.signIn(tv.get(), "Alex");
        StartApp.pressKey(tv.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        ManageRecordingsFragment2 scheduled = openedByLink(tv, "symerexconnect://navigate/scheduled");
        TvShellJobsAppTest.await("the scheduled tab", () -> rows(scheduled).equals(java.util.List.of("Movies: Harbor Lights")));
        ManageRecordingsFragment2 saved = openedByLink(tv, "symerexconnect://navigate/saved_recording");
        TvShellJobsAppTest.await("the kept recording's row", () -> listsRow(saved, app.tv.filter.SavedContentItem.class, "Morning Tide"));
        // the recordings screens' own link (their retry's, deep_link_series_recordings) opens it too
        openedByLink(tv, app.deeplink2.DeepLinkBuilder.buildPageLink(app.deeplink2.DeepLinkBuilder.appManager.getString(
                com.symerex.client.connect.mobile.R.string.deep_link_series_recordings), null));
    }

    /** Android hands the link to the running TV screen (singleTask): paused, the new intent, resumed; returns the recordings screen it opens, once laid out. */
    private static ManageRecordingsFragment2 openedByLink(org.robolectric.android.controller.ActivityController<TVMainActivity> tv, String link) {
        Fragment before = TvShellJobsAppTest.screen(tv.get());
        tv.pause().newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))).resume();
        TvShellJobsAppTest.await("the recordings screen", () -> TvShellJobsAppTest.screen(tv.get()) != before
                && TvShellJobsAppTest.screen(tv.get()) instanceof ManageRecordingsFragment2 && TvShellJobsAppTest.screen(tv.get()).getView() != null);
        return (ManageRecordingsFragment2) TvShellJobsAppTest.screen(tv.get());
    }

    /** From the TV start with rec-1 (Morning Tide) kept at the stand-in: Manage Recordings, the D-pad on its Saved tab. */
    private static ManageRecordingsFragment2 savedTabWithTheKeptRecording() throws Exception {
        StubApp.dataWithList("recordings.json", recordings -> recordings.get(0).getAsJsonObject().addProperty("retain", true));
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        ManageRecordingsFragment2 manage = openManageRecordings(activity);
        TvShellJobsAppTest.await("the recorded tab", () -> !rows(manage).isEmpty());
        manage.requireView().findViewById(com.symerex.client.connect.tv.R.id.recordingMeterThirdTab).requestFocus();   // the D-pad on the Saved tab
        return manage;
    }

    /** TV Manage Recordings' Saved tab (on focus) lists the account's kept recording (rec-1, Morning Tide, retained at the stand-in) in its saved rows. */
    @Test
    public void theTvManageRecordingsSavedTabListsTheKeptRecording() throws Exception {
        ManageRecordingsFragment2 manage = savedTabWithTheKeptRecording();
        TvShellJobsAppTest.await("the kept recording's row", () -> listsRow(manage, app.tv.filter.SavedContentItem.class, "Morning Tide"));
    }

    /**
     * TV Manage Recordings' Saved tab (the kept rec-1, Morning Tide, which has ended): the saved row's record button asks
     * "Record this program?", whose Yes asks the stand-in to record the ended airing, which refuses it; the Saved rows'
     * callback (DispatchingCallback kind 24) reloads the recordings whatever the answer: the Saved tab lists the kept
     * recording again, from a new load.
     */
    @Test
    public void aSavedRowsRecordButtonReloadsTheTvManageRecordingsOnItsAnswer() throws Exception {
        ManageRecordingsFragment2 manage = savedTabWithTheKeptRecording();
        TvShellJobsAppTest.await("the kept recording's row laid out", () -> savedRow(manage) != null);
        Object loaded = manage.recordingsViewModel.savedData.getValue();
        assertEquals(View.VISIBLE, savedRow(manage).getRecordButton().getVisibility());
        savedRow(manage).getRecordButton().performClick();
        TvShellJobsAppTest.await("the confirmation", () -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing());
        assertEquals("Record this program?", String.valueOf(org.robolectric.Shadows.shadowOf(alert.AlertState.currentDialog).getTitle()));
        alert.AlertState.currentDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TvShellJobsAppTest.await("the recordings loaded again, the kept one listed", () -> manage.recordingsViewModel.savedData.getValue() != loaded
                && listsRow(manage, app.tv.filter.SavedContentItem.class, "Morning Tide"));
    }

    /** The first saved row's view holder in the manage screen's grid, once laid out, or null. */
    private static RecordingListPresenter.RecordingViewHolder savedRow(ManageRecordingsFragment2 manage) {
        for (int i = 0; i < manage.rowsAdapter.size(); i++) {
            if (!(manage.rowsAdapter.get(i) instanceof app.tv.filter.SavedContentItem) || manage.gridFragment.gridView == null) continue;
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = manage.gridFragment.gridView.findViewHolderForAdapterPosition(i);
            if (holder == null) return null;
            androidx.leanback.widget.RowPresenter rows = (androidx.leanback.widget.RowPresenter) manage.rowsAdapter.getPresenter(manage.rowsAdapter.get(i));
            return (RecordingListPresenter.RecordingViewHolder) rows.getRowViewHolder(((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getViewHolder());
        }
        return null;
    }

    /**
     * With soft delete (the client config's enable_soft_delete, set by this test), TV Manage Recordings' Deleted tab (on
     * focus) lists the account's recording held in the trash (rec-1, Morning Tide, soft deleted at the stand-in).
     */
    @Test
    public void withSoftDeleteTheTvManageRecordingsDeletedTabListsTheHeldRecording() throws Exception {
        StubApp.dataWith("config.json", c -> c.getAsJsonObject("client_config").addProperty("enable_soft_delete", true));
        StubApp.dataWithList("recordings.json", recordings -> {
            recordings.get(0).getAsJsonObject().addProperty("deleted_at", java.time.Instant.now().getEpochSecond() - 60);
            recordings.get(0).getAsJsonObject().addProperty("on_hold", true);
        });
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        ManageRecordingsFragment2 manage = openManageRecordings(activity);
        manage.requireView().findViewById(com.symerex.client.connect.tv.R.id.recordingMeterFourthTab).requestFocus();   // the D-pad on the Deleted tab
        TvShellJobsAppTest.await("the held recording's row", () -> listsRow(manage, app.tv.filter.DeletedContentItem.class, "Morning Tide"));
    }

    /** Whether the manage screen's rows hold an item of {@code kind} for the content titled {@code title}. */
    private static boolean listsRow(ManageRecordingsFragment2 manage, Class<? extends app.tv.filter.ContentItem> kind, String title) {
        for (int i = 0; i < manage.rowsAdapter.size(); i++) {
            Object row = manage.rowsAdapter.get(i);
            if (kind.isInstance(row) && title.equals(((app.tv.filter.ContentItem) row).content.title)) return true;
        }
        return false;
    }

    /**
     * With 16 recorded movies (the test's own programs and recordings at the stand-in), TV Manage Recordings' Recorded tab
     * shows 15 of them in its movies row and a "See More" card, which opens the recorded movies' full list
     * (app.recordings.tabs.RecordedMoviesTab) with all 16.
     */
    @Test
    public void aManageRecordingsRowOfMoreThan15ItemsOpensItsFullListFromSeeMore() throws Exception {
        StubApp.dataWithList("programs.json", programs -> {
            for (int i = 1; i <= 16; i++) programs.add(com.google.gson.JsonParser.parseString("{\"program_id\": \"p-m" + i + "\", \"channel_id\": \"ch-104\", "
                    + "\"name\": \"Film " + i + "\", \"genre_list\": [\"Drama\", \"Movie\"], \"year\": 2000, \"start_offset_min\": " + (-300 - 130 * i) + ", \"duration_min\": 120}"));
        });
        StubApp.dataWithList("recordings.json", recordings -> {
            for (int i = 1; i <= 16; i++) recordings.add(com.google.gson.JsonParser.parseString("{\"recording_id\": \"rec-m" + i + "\", \"profile_id\": \"prof-1\", "
                    + "\"program_id\": \"p-m" + i + "\", \"recording_type\": \"single\", \"post_roll_duration\": 0}"));
        });
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        ManageRecordingsFragment2 manage = openManageRecordings(activity);
        TvShellJobsAppTest.await("the movies row", () -> rows(manage).size() == 2);
        ListRow movies = (ListRow) manage.rowsAdapter.get(manage.rowsAdapter.size() - 1);
        assertEquals(16, movies.getAdapter().size());
        assertEquals("See More", ((ContentData) movies.getAdapter().get(15)).id);
        // the row's click on its See More card (the leanback item click the card's center sends; the card, 16th in a row of a
        // 320 px wide test window, was not laid out within the test's waits)
        manage.onItemClicked(null, movies.getAdapter().get(15), null, movies);
        TvShellJobsAppTest.await("the recorded movies' list with all 16", () -> TvShellJobsAppTest.screen(activity) instanceof app.recordings.tabs.RecordedMoviesTab
                && ((app.recordings.tabs.RecordedMoviesTab) TvShellJobsAppTest.screen(activity)).contentList != null
                && ((app.recordings.tabs.RecordedMoviesTab) TvShellJobsAppTest.screen(activity)).contentList.size() == 16);
    }

    /**
     * The home's My Recordings card (Morning Tide, the account's recorded rec-1, its series with nothing scheduled): center
     * shows its info, whose record action (Cancel, action 6) opens the series' scheduled details, which list the series'
     * recordings as they were loaded for it.
     */
    @Test
    public void aRecordedEpisodesInfoOpensItsSeriesScheduledDetailsWithTheSeriesRecordings() throws Exception {
        SeriesRecordingDetailsScheduledFragment details = openMorningTidesScheduledDetails();
        assertEquals("rec-1", ((ContentItem) details.episodeAdapter.get(0)).content.recording.id);
        assertEquals(View.GONE, details.messageText.getVisibility());
        assertEquals("Morning Tide: Scheduled", details.titleText.getText().toString());
    }

    /**
     * The scheduled details' row (Morning Tide's rec-1, from the TV start as above): its episodes button opens the series'
     * episode list (details.EpisodeListFragment, the series' details), the series with its season and episodes, the
     * recorded one among them.
     */
    @Test
    public void theScheduledDetailsRowsEpisodesButtonListsTheSeriesEpisodes() throws Exception {
        SeriesRecordingDetailsScheduledFragment details = openMorningTidesScheduledDetails();
        TvShellJobsAppTest.await("the row", () -> details.rowsFragment.gridView != null && details.rowsFragment.gridView.getChildCount() > 0);
        row(details).getEpisodesButton().performClick();
        TvShellJobsAppTest.await("the series' episodes", () -> {
            Fragment shown = TvShellJobsAppTest.screen((TVMainActivity) details.requireActivity());
            androidx.leanback.widget.ObjectAdapter rows = shown instanceof details.EpisodeListFragment && ((DetailsSeriesEpisodeFragment) shown).rowsFragment != null
                    ? ((DetailsSeriesEpisodeFragment) shown).rowsFragment.getAdapter() : null;
            return rows != null && rows.size() >= 3 && rows.get(2) instanceof ListRow && ((ListRow) rows.get(2)).getAdapter().size() > 0;
        });
        DetailsSeriesEpisodeFragment episodes = (DetailsSeriesEpisodeFragment) TvShellJobsAppTest.screen((TVMainActivity) details.requireActivity());
        androidx.leanback.widget.ObjectAdapter season = ((ListRow) episodes.rowsFragment.getAdapter().get(2)).getAdapter();
        assertEquals("s-tide", ((ContentData) season.get(0)).seriesId);
        // the recorded episode is listed in its season (3, from its program's details, asked by program id)
        assertEquals("rec-1", ((ContentData) season.get(season.size() - 1)).recording.id);
    }

    /** The scheduled details' first row. */
    private static RecordingListPresenter.RecordingViewHolder row(SeriesRecordingDetailsScheduledFragment details) {
        return row(details, 0);
    }

    /** A series details' row at {@code position}, laid out. */
    private static RecordingListPresenter.RecordingViewHolder row(app.recording2.SettingsFragmentController details, int position) {
        androidx.leanback.widget.RowPresenter rows = (androidx.leanback.widget.RowPresenter) details.episodeAdapter.getPresenter(details.episodeAdapter.get(position));
        return (RecordingListPresenter.RecordingViewHolder) rows.getRowViewHolder(((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder)
                details.rowsFragment.gridView.findViewHolderForAdapterPosition(position)).getViewHolder());
    }

    /**
     * From the TV start: the home's My Recordings card (Morning Tide, rec-1), center for its info, center on its record
     * action (Cancel); returns the TV screen.
     */
    private static TVMainActivity morningTidesRecordActionPressed() throws Exception {
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        SectionsBaseFragment home = TvShellJobsAppTest.signIn(activity, "Alex");
        TvShellJobsAppTest.await("the home's rows", () -> home.rowsAdapter != null && home.rowsAdapter.size() == 6);
        home.modules.getRowsSupportFragment().setSelectedPosition(3, false);   // the user moves down to My Recordings
        TvShellJobsAppTest.await("the recording's card", () -> TvShellJobsAppTest.card(home.requireView(), c -> "p-1001".equals(c.id)) != null);
        TvShellJobsAppTest.card(home.requireView(), c -> "p-1001".equals(c.id)).requestFocus();
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("its info's record action", () -> "button_record".equals(name(focused(activity))));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        return activity;
    }

    /** From the TV start (as {@link #morningTidesRecordActionPressed}): returns the series' scheduled details once its recordings are listed. */
    private static SeriesRecordingDetailsScheduledFragment openMorningTidesScheduledDetails() throws Exception {
        TVMainActivity activity = morningTidesRecordActionPressed();
        TvShellJobsAppTest.await("the series' scheduled details with its recording", () -> TvShellJobsAppTest.screen(activity) instanceof SeriesRecordingDetailsScheduledFragment
                && ((SeriesRecordingDetailsScheduledFragment) TvShellJobsAppTest.screen(activity)).episodeAdapter.size() > 0);
        return (SeriesRecordingDetailsScheduledFragment) TvShellJobsAppTest.screen(activity);
    }

    /**
     * The scheduled details' row (Morning Tide's rec-1, from the TV start as above): its Delete button (the
     * RecordingListPresenter row, SeriesOptionsClickListener -> TvControllerFragment.deleteRecording ->
     * RecordingActionHandler.removeRecording) deletes the recording at the stand-in: the next sync no longer lists it.
     */
    @Test
    public void theScheduledDetailsRowsDeleteDeletesTheRecordingAtTheStandIn() throws Exception {
        SeriesRecordingDetailsScheduledFragment details = openMorningTidesScheduledDetails();
        TvShellJobsAppTest.await("the row", () -> details.rowsFragment.gridView != null && details.rowsFragment.gridView.getChildCount() > 0);
        RecordingListPresenter.RecordingViewHolder row = row(details);
        assertEquals(View.VISIBLE, row.getDeleteButton().getVisibility());
        assertNotNull(RecordingManager.recordingStorage.findRecordingByProgramId("p-1001"));
        row.getDeleteButton().performClick();
        TvShellJobsAppTest.await("deleted", () -> RecordingManager.recordingStorage.findRecordingByProgramId("p-1001") == null);
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in's list
        assertNull(RecordingManager.recordingStorage.findRecordingByProgramId("p-1001"));
    }
}
