package com.symerex.client.connect.mobile.recordings.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingSession;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.recordings.RecordingsSeeAllActivity;
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsListActivity;
import com.symerex.client.connect.mobile.recordings.MovieRecordingDetailActivity;
import com.symerex.client.connect.mobile.recordings.ExtraTimeDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** The phone's recordings tab (tab_dvr) over the recordings the login step loaded, and its sections' "view all" pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordingScreensJobsTest {
    private AppCompatActivity host;
    private View tab;

    /** The recordings tab in a plain host with the app's theme, over the recordings the login step loaded. */
    private void openTab() throws Exception {
        RecordingSession.start();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        showTab();
    }

    /** The recordings tab over the recordings in the store, in a plain host with the app's theme. */
    private void showTab() throws Exception {
        // The phone's main activity inflates the whole menu (the start's part); the tab goes into a plain host with the app's theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        host = controller.setup().get();
        ManageRecordingsContainerFragment fragment = new ManageRecordingsContainerFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // the tab's loads (io): the recorded page's first section, the scheduled page's sections, the meter
        settle(() -> {
            androidx.fragment.app.Fragment recorded = find(host.getSupportFragmentManager(), RecordedFragment.class);
            androidx.fragment.app.Fragment scheduled = find(host.getSupportFragmentManager(), ScheduledFragment.class);
            return recorded != null && recorded.getView() != null && recorded.getView().findViewById(R.id.tile_section_items) != null
                    && scheduled != null && scheduled.getView() != null && ((ViewGroup) scheduled.getView().findViewById(R.id.channel_list)).getChildCount() > 0
                    && texts(fragment.getView(), new ArrayList<>()).stream().anyMatch(t -> t.endsWith("hours available"));
        });
        tab = fragment.requireView();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty("stubserver.data");
        // the recordings this app stored (a series recorded here), and the mark that lets the next test's login skip loading them
        RecordingManager.recordingStorage.clearAll();
        RecordingManager.recordingsLoaded = false;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /**
     * Runs the main looper as {@link #settle()} does until {@code done} holds (at most 60 s; the test's assertions then tell),
     * then settles once more: the screens' other loads (a recording refresh) end before the test goes on or ends.
     */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        settle();
    }

    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The recorded tab lists the recorded series (not the scheduled movie, which the scheduled tab lists) and the meter. */
    @Test
    public void recordingsTabShowsItsTabsTheRecordedProgramsAndTheUsage() throws Exception {
        openTab();
        List<String> shown = texts(tab, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Recorded") && shown.contains("Scheduled"));
        assertTrue(shown.toString(), shown.contains("Shows"));
        // The meter: the account's 6000 minutes less what the recorded program took.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("hours available")));
    }

    /** A tap on the first card of the first section under {@code page}, made and bound as its list does it: the link it opens. */
    private Intent openFirstCard(View page) {
        androidx.recyclerview.widget.RecyclerView cards = page.findViewById(R.id.tile_section_items);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = cards.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder card = adapter.createViewHolder(cards, adapter.getItemViewType(0));
        adapter.bindViewHolder(card, 0);
        card.itemView.findViewById(R.id.recording_info_area).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /** The series' recordings list a series' link opens (as the phone's link handler routes it), laid out. */
    private static SeriesRecordingsListActivity openSeriesList(Intent opened, android.content.Context from) throws Exception {
        opened.setClass(from, SeriesRecordingsListActivity.class);
        SeriesRecordingsListActivity list = Robolectric.buildActivity(SeriesRecordingsListActivity.class, opened).setup().get();
        settle(() -> texts(list.getWindow().getDecorView(), new ArrayList<>()).contains("Morning Tide"));
        return list;
    }

    /**
     * Morning Tide's row under {@code page} (the Deleted tab's titled with its season and episode): its options button clicked,
     * the actions sheet {@code activity} shows for it.
     */
    private static View morningTidesActionsSheet(View page, androidx.fragment.app.FragmentActivity activity) throws Exception {
        View title = com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(page, "Morning Tide");
        View row = (View) (title != null ? title : com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(page, "S3 E11 - Morning Tide")).getParent();
        while (row.findViewById(R.id.recording_options_button) == null) row = (View) row.getParent();
        row.findViewById(R.id.recording_options_button).performClick();
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("actions_bottom_dialog_fragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("actions_bottom_dialog_fragment").getView() != null);
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("actions_bottom_dialog_fragment")).requireView();
    }

    /** On the phone start's main screen: the DVR tab (tab_dvr, as the start's click takes it), a tap on its first laid-out card: the link it opens. */
    private static Intent openFirstDvrCard(com.symerex.client.connect.mobile.MainActivity main) {
        for (View c = main.findViewById(R.id.tab_dvr); c != null && !c.performClick(); c = c.getParent() instanceof View ? (View) c.getParent() : null) { }
        // a card exists only once its row's list has laid it out
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("a laid-out card", () -> main.findViewById(R.id.manage_recordings) != null
                && main.findViewById(R.id.manage_recordings).findViewById(R.id.recording_info_area) != null);
        main.findViewById(R.id.manage_recordings).findViewById(R.id.recording_info_area).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** From the phone start, the DVR tab (tab_dvr, as the start's click takes it) lays out its cards: the recorded series' card opens its list's link. */
    @Test
    public void theStartsDvrTabLaysOutItsCardsAndTheSeriesCardOpensItsList() throws Exception {
        com.symerex.client.connect.mobile.MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the DVR tab", () -> main.findViewById(R.id.tab_dvr) != null);
        Intent opened = openFirstDvrCard(main);
        assertTrue(String.valueOf(opened), opened != null && opened.getDataString().contains("/s-tide?") && opened.getDataString().endsWith("isScheduledRecording=false"));
        // the list's up button opens the main screen's recordings tab again by its link
        int dvr = main.viewPager.getCurrentItem();
        SeriesRecordingsListActivity list = openSeriesList(opened, main);
        list.seriesRecordingsListFragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(list).getNextStartedActivity();
        assertEquals(up.getDataString(), com.symerex.client.connect.mobile.MainActivity.class.getName(), main.getPackageManager().resolveActivity(up, 0).activityInfo.name);
        main.viewPager.setCurrentItem(0);
        main.onNewIntent(up);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the recordings tab", () -> main.viewPager.getCurrentItem() == dvr);
    }

    /** A recorded series' card opens the series' recordings list by its link (.../series/ID, not scheduled). */
    @Test
    public void aRecordedSeriesCardOpensItsRecordingsList() throws Exception {
        openTab();
        Intent opened = openFirstCard(tab);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().contains("/s-tide?") && opened.getDataString().endsWith("isScheduledRecording=false"));

        // The link opens the series' recordings list (as the phone's link handler routes it): the recorded episode.
        SeriesRecordingsListActivity list = openSeriesList(opened, host);
        List<String> shown = texts(list.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Morning Tide"));
    }

    /** A recorded episode's actions sheet (its row's options button): Delete, confirmed, deletes the recording and the list drops it. */
    @Test
    public void theActionsSheetsDeleteDeletesTheRecordedEpisode() throws Exception {
        openTab();
        SeriesRecordingsListActivity list = openSeriesList(openFirstCard(tab), host);
        View sheet = morningTidesActionsSheet(list.getWindow().getDecorView(), list);
        View delete = sheet.findViewById(R.id.recording_delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        settle(RecordingScreensJobsTest::alertShows);
        // The delete's confirmation (StartRecordingConsumer): yes.
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && RecordingManager.recordingStorage.findRecordingByProgramId("p-1001") != null; i++) settle();
        assertNull("deleted", RecordingManager.recordingStorage.findRecordingByProgramId("p-1001"));
        assertFalse(texts(list.getWindow().getDecorView(), new ArrayList<>()).contains("Morning Tide"));
    }

    /**
     * With soft delete (the client config's enable_soft_delete, set for this test): the actions sheet's Delete puts the recorded
     * episode in the trash, which the stand-in lists back held and the DVR tab's Deleted tab lists; its sheet's Undelete there
     * brings it back to the recorded list.
     */
    @Test
    public void withSoftDeleteADeletedEpisodeIsListedInTheDeletedTabAndUndeleteRestoresIt() throws Exception {
        com.symerex.client.connect.mobile.MainActivity main = heldEpisodeInTheDeletedTab();
        View deleted = find(main.getSupportFragmentManager(), DeletedRecordingFragment.class).requireView();
        View sheet = morningTidesActionsSheet(deleted, main);
        sheet.findViewById(R.id.recording_undelete_button).performClick();
        for (int i = 0; i < 100 && RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").delete_on_hold; i++) settle();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        assertFalse("restored", RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").delete_on_hold);
        // the recorded list's source (RecordingManager.queryRecordingsByCategory, held ones left out) has it again
        assertEquals(1, RecordingManager.queryRecordingsByCategory(50, "").next().stream().filter(r -> "p-1001".equals(r.program_id)).count());
    }

    /** With soft delete: the Deleted tab's sheet's permanent delete (shown for a held episode) deletes it for good, at the stand-in too. */
    @Test
    public void withSoftDeleteTheDeletedTabsPermanentDeleteRemovesTheHeldEpisode() throws Exception {
        com.symerex.client.connect.mobile.MainActivity main = heldEpisodeInTheDeletedTab();
        View sheet = morningTidesActionsSheet(find(main.getSupportFragmentManager(), DeletedRecordingFragment.class).requireView(), main);
        sheet.findViewById(R.id.recording_permanent_delete_button).performClick();
        settle(RecordingScreensJobsTest::alertShows);   // the permanent-delete alert, which names the recording: delete
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Delete Morning Tide - ") && message.endsWith(" permanently? It can't be restored."));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> RecordingManager.recordingStorage.findRecordingByProgramId("p-1001") == null);
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in's list
        assertNull("deleted for good", RecordingManager.recordingStorage.findRecordingByProgramId("p-1001"));
    }

    /** The phone start with soft delete on: Morning Tide (p-1001) deleted from its series' list (held), the DVR tab's Deleted tab listing it. */
    private static com.symerex.client.connect.mobile.MainActivity heldEpisodeInTheDeletedTab() throws Exception {
        stubs.server.StubApp.dataWith("config.json", c -> c.getAsJsonObject("client_config").addProperty("enable_soft_delete", true));
        // the phone start (as MobileShellJobsAppTest.mainScreen), its shell kept to go back to
        stubs.server.StubApp.signedIn();
        com.symerex.client.connect.core.lifecycle.AppStartupSequence startup = com.symerex.client.connect.core.AppManager.getAppLifecycle().getStartup();
        startup.state = com.symerex.client.connect.core.lifecycle.AppStartupSequence.SequenceState.INITIALIZED;
        ActivityController<com.symerex.client.connect.mobile.MainActivity> shell = Robolectric.buildActivity(com.symerex.client.connect.mobile.MainActivity.class).setup();
        com.symerex.client.connect.mobile.MainActivity main = shell.get();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the DVR tab", () -> main.findViewById(R.id.tab_dvr) != null && startup.getStartupSubject().hasCompleted());
        Intent opened = openFirstDvrCard(main);   // the recorded series' list (s-tide), over the DVR tab
        shell.pause();
        SeriesRecordingsListActivity list = openSeriesList(opened, main);
        View sheet = morningTidesActionsSheet(list.getWindow().getDecorView(), list);
        sheet.findViewById(R.id.recording_delete_button).performClick();
        settle(RecordingScreensJobsTest::alertShows);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").delete_on_hold; i++) settle();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in's list: held
        assertTrue("held", RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").delete_on_hold);
        list.finish();   // back to the DVR tab
        shell.resume();

        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabbed_tabs);
        assertEquals(4, tabs.getTabCount());   // Recorded, Scheduled, Saved, Deleted
        tabs.getTabAt(3).select();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the deleted recording", () -> {
            androidx.fragment.app.Fragment deleted = find(main.getSupportFragmentManager(), DeletedRecordingFragment.class);
            return deleted != null && deleted.getView() != null && texts(deleted.getView(), new ArrayList<>()).contains("S3 E11 - Morning Tide");
        });
        return main;
    }

    /** A recorded episode's actions sheet: Save keeps the recording (do not delete) at the stand-in, which lists it back kept. */
    @Test
    public void theActionsSheetsSaveKeepsTheRecordedEpisode() throws Exception {
        openTab();
        SeriesRecordingsListActivity list = openSeriesList(openFirstCard(tab), host);
        View sheet = morningTidesActionsSheet(list.getWindow().getDecorView(), list);
        View save = sheet.findViewById(R.id.recording_save_button);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        for (int i = 0; i < 100 && !RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").do_not_delete; i++) settle();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in's list
        assertTrue("kept", RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").do_not_delete);
    }

    /** A kept episode's actions sheet: Unsave takes the keep off at the stand-in, which lists it back not kept. */
    @Test
    public void theActionsSheetsUnsaveFreesTheKeptEpisode() throws Exception {
        stubs.server.StubApp.dataWithList("recordings.json", recordings -> recordings.get(0).getAsJsonObject().addProperty("retain", true));
        openTab();
        SeriesRecordingsListActivity list = openSeriesList(openFirstCard(tab), host);
        View unSave = morningTidesActionsSheet(list.getWindow().getDecorView(), list).findViewById(R.id.recording_un_save_button);
        assertEquals(View.VISIBLE, unSave.getVisibility());
        unSave.performClick();
        for (int i = 0; i < 100 && RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").do_not_delete; i++) settle();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in's list
        assertFalse("not kept", RecordingManager.recordingStorage.findRecordingByProgramId("p-1001").do_not_delete);
    }

    /** From the phone start's DVR tab, the Saved tab (its tab, as the user picks it) lists the account's kept recording (rec-1, Morning Tide, retained at the stand-in) with its season and episode. */
    @Test
    public void theSavedTabListsTheKeptRecording() throws Exception {
        stubs.server.StubApp.dataWithList("recordings.json", recordings -> recordings.get(0).getAsJsonObject().addProperty("retain", true));
        savedTabShows("S3 E11 Morning Tide");
    }

    /** With no kept recording, the Saved tab tells how many hours can be kept (the client config's max_dnd_limit_in_hrs). */
    @Test
    public void theEmptySavedTabTellsHowManyHoursCanBeSaved() throws Exception {
        savedTabShows("Keep a recording to save it. You can save up to 20 hours.");
    }

    /** From the phone start's DVR tab, the Saved tab (its tab, as the user picks it), once it shows {@code text}. */
    private static void savedTabShows(String text) throws Exception {
        com.symerex.client.connect.mobile.MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the DVR tab", () -> main.findViewById(R.id.tab_dvr) != null);
        for (View c = main.findViewById(R.id.tab_dvr); c != null && !c.performClick(); c = c.getParent() instanceof View ? (View) c.getParent() : null) { }
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the recordings' tabs", () -> main.findViewById(R.id.tabbed_tabs) != null
                && ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabbed_tabs)).getTabCount() > 2);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabbed_tabs)).getTabAt(2).select();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await(text, () -> {
            androidx.fragment.app.Fragment saved = find(main.getSupportFragmentManager(), SavedRecordingFragment.class);
            return saved != null && saved.getView() != null && texts(saved.getView(), new ArrayList<>()).contains(text);
        });
    }

    /** A scheduled movie's card opens its recording's details (its page link, .../content/ID), where its button cancels it (and says so). */
    @Test
    public void aScheduledMovieCardOpensItsDetailsWhichCancelIt() throws Exception {
        openTab();
        // The Scheduled tab (the page beside the shown one, made with it).
        View scheduled = find(host.getSupportFragmentManager(), ScheduledFragment.class).requireView();
        Intent opened = openFirstCard(scheduled);
        assertTrue(opened.getDataString(), opened.getDataString().contains("/content/rec-2?"));
        // The link opens the movie recording's details (as the phone's link handler routes it).
        assertEquals(MovieRecordingDetailActivity.class.getName(), host.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        opened.setClass(host, MovieRecordingDetailActivity.class);
        MovieRecordingDetailActivity page = Robolectric.buildActivity(MovieRecordingDetailActivity.class, opened).setup().get();
        settle(() -> page.findViewById(R.id.record_button) != null && "Cancel".contentEquals(((android.widget.Button) page.findViewById(R.id.record_button)).getText())
                && "Movie Recording Actions/Scheduled".equals(page.getScreenName()));
        android.widget.Button cancel = page.findViewById(R.id.record_button);
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals("Movie Recording Actions/Scheduled", page.getScreenName());

        cancel.performClick();
        settle(() -> RecordingManager.recordingStorage.findRecordingByProgramId("p-4003") == null);
        assertNull("cancelled", RecordingManager.recordingStorage.findRecordingByProgramId("p-4003"));
        assertEquals("The recording is cancelled.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** An alert (the app's android.app.AlertDialog, over the actions sheet) shows. */
    private static boolean alertShows() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
    }

    private static androidx.fragment.app.Fragment find(androidx.fragment.app.FragmentManager fm, Class<?> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            androidx.fragment.app.Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * A recorded section's view all opens its see-all page with the section's recordings; the app's refresh (REFRESH_UI,
     * as a location fix sends it) while the page shows its rows loads them again.
     */
    @Test
    public void viewAllOfARecordedSectionOpensItsSeeAllPageWhichKeepsItsRowsThroughARefresh() throws Exception {
        openTab();
        tab.findViewById(R.id.tile_section_view_all).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(RecordingsSeeAllActivity.class.getName(),
                host.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        RecordingsSeeAllActivity page = Robolectric.buildActivity(RecordingsSeeAllActivity.class, opened).setup().get();
        settle(() -> !page.modules.isEmpty());
        assertEquals("Recorded Series", page.getScreenName());
        assertFalse("the section's recordings are listed", page.modules.isEmpty());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.symerex.mobiconnect.REFRESH_UI"));
        settle();
        assertFalse("the section's recordings are listed again", page.modules.isEmpty());
    }

    /** A details page opened by its link's ref id and type, once the first row of its list is laid out; gives that row. */
    private static View firstRowOfDetailsPage(String refId, String refType) {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class)
                .putExtra("ref_id", refId).putExtra("ref_type", refType);
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page =
                Robolectric.buildActivity(com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.details_container_recyclerview);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the first row on the page", () -> page.getDetailsSection() != null && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * An episode's details page (an on-demand episode, as its link opens it) lays out its episode row, whose presenter
     * is the episode rows' (ContentRowPresenter): it shows the episode's title and length.
     */
    @Test
    public void anEpisodesDetailsPageBindsItsEpisodeRow() throws Exception {
        playback.SignedInApp.startPhone();
        View row = firstRowOfDetailsPage("v-502", "vod");
        assertEquals("Cove Detectives", ((TextView) row.findViewById(R.id.title1)).getText().toString());
        assertEquals("45 min", ((TextView) row.findViewById(R.id.details_duration_text_view1)).getText().toString());
    }

    /** The record options of a program's row, with their first screen (the schedule) laid out. */
    private static app.ui.recording.SeriesRecordingFragment recordOptionsOf(View row) {
        row.findViewById(R.id.button_play_vod).performClick();   // the row's record button (ContentRowPresenter)
        androidx.fragment.app.FragmentManager fragments = ((androidx.fragment.app.FragmentActivity) row.getContext()).getSupportFragmentManager();
        app.ui.recording.SeriesRecordingFragment[] options = new app.ui.recording.SeriesRecordingFragment[1];
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the record options' schedule", () -> {
            options[0] = (app.ui.recording.SeriesRecordingFragment) fragments.getFragments().stream()
                    .filter(f -> f instanceof app.ui.recording.SeriesRecordingFragment).findFirst().orElse(null);
            return options[0] != null && options[0].getDialog() != null
                    && options[0].getDialog().findViewById(R.id.series_schedule_save) != null;
        });
        return options[0];
    }

    /**
     * A program's page (in an hour, of a series): its row's record button opens the record options, whose OK records
     * the series on the program's channel with the program (the stand-in lists both back) and closes; the DVR tab's
     * Scheduled tab shows the program.
     */
    @Test
    public void aProgramRowsRecordOptionsOkRecordsTheProgramAndItsSeries() throws Exception {
        StubServer.paidForTest(true);
        try {
            playback.SignedInApp.startPhone();
            View row = firstRowOfDetailsPage("p-1004", "program");
            assertEquals("Harbor Tonight", ((TextView) row.findViewById(R.id.title1)).getText().toString());
            app.ui.recording.SeriesRecordingFragment options = recordOptionsOf(row);
            assertTrue(texts(options.getDialog().getWindow().getDecorView(), new ArrayList<>()).contains("Harbor News"));
            options.getDialog().findViewById(R.id.series_schedule_save).performClick();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the options closed", () -> !options.isAdded());

            RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
            assertEquals(java.util.Collections.singleton("ch-101"), RecordingManager.getSeriesRecording("s-harbor").getChannelIds());
            assertEquals("scheduled", RecordingManager.recordingStorage.findRecordingByProgramId("p-1004").recording_status);
            showTab();
            View scheduled = find(host.getSupportFragmentManager(), ScheduledFragment.class).requireView();
            assertTrue(texts(scheduled, new ArrayList<>()).contains("Harbor Tonight"));
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /**
     * A shared ref's page whose episode airs twice on a recordable channel (Harbor Tonight's, now and in an hour): its
     * row's Record offers the airings; a tapped airing opens its series' recordings page (keyed by the series, not the airing).
     */
    @Test
    public void aSharedRefsRecordOffersItsAiringsAndAnAiringOpensItsSeriesRecordings() throws Exception {
        StubServer.paidForTest(true);
        try {
            playback.SignedInApp.startPhone();
            Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildSharedRefLink("s-harbor", null)))
                    .setClass(org.robolectric.RuntimeEnvironment.getApplication(), com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class);
            android.app.Activity page = Robolectric.buildActivity(com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, link).setup().get();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the row's Record", () -> page.findViewById(R.id.button_play_vod) != null
                    && page.findViewById(R.id.button_play_vod).getVisibility() == View.VISIBLE);
            page.findViewById(R.id.button_play_vod).performClick();
            androidx.recyclerview.widget.RecyclerView[] airings = new androidx.recyclerview.widget.RecyclerView[1];
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the airings", () -> {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                airings[0] = d == null || !d.isShowing() ? null : d.findViewById(R.id.recording_options_list);
                return airings[0] != null && airings[0].getChildCount() > 0;
            });
            airings[0].getChildAt(0).performClick();
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertTrue(String.valueOf(opened), opened != null && opened.getData() != null);
            assertEquals("s-harbor", opened.getData().getLastPathSegment());
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /**
     * A series' page (Harbor Tonight, airing on the recordable ch-101): its Record asks "Record Series"; the question's
     * Record opens the series' record options, whose OK records the series on its channel (the stand-in lists it back)
     * and the page's button turns to Cancel.
     */
    @Test
    public void aSeriesPagesRecordAsksAndItsRecordOpensTheOptionsThatRecordTheSeries() throws Exception {
        StubServer.paidForTest(true);
        try {
            playback.SignedInApp.startPhone();
            Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class)
                    .putExtra("ref_id", "s-harbor").putExtra("ref_type", "series");
            android.app.Activity page = Robolectric.buildActivity(com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, open).setup().get();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the series' Record", () -> page.findViewById(R.id.button_play_vod) != null
                    && page.findViewById(R.id.button_play_vod).getVisibility() == View.VISIBLE);
            android.widget.Button record = page.findViewById(R.id.button_play_vod);
            assertEquals("Record", record.getText().toString());
            record.performClick();
            settle(RecordingScreensJobsTest::alertShows);
            android.app.AlertDialog question = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Record all episodes of Harbor Tonight?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
            question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

            androidx.fragment.app.FragmentManager fragments = ((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager();
            app.ui.recording.SeriesRecordingFragment[] options = new app.ui.recording.SeriesRecordingFragment[1];
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the series' record options", () -> {
                options[0] = (app.ui.recording.SeriesRecordingFragment) fragments.getFragments().stream()
                        .filter(f -> f instanceof app.ui.recording.SeriesRecordingFragment).findFirst().orElse(null);
                return options[0] != null && options[0].getDialog() != null && options[0].getDialog().findViewById(R.id.series_schedule_save) != null;
            });
            options[0].getDialog().findViewById(R.id.series_schedule_save).performClick();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the series recorded", () -> {
                RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
                return RecordingManager.getSeriesRecording("s-harbor") != null;
            });
            assertEquals(java.util.Collections.singleton("ch-101"), RecordingManager.getSeriesRecording("s-harbor").getChannelIds());
            settle(() -> "Cancel".contentEquals(record.getText()));
            assertEquals("the page's button now cancels the series", "Cancel", record.getText().toString());
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /**
     * With `enable_keep_at_most`, a program's record options show the keep-at-most row; its button opens the choices
     * (SeriesKeepAtMostFragment), a choice goes back to the options with it, and OK records the series keeping at most
     * that many (the stand-in lists it back so).
     */
    @Test
    public void theRecordOptionsKeepAtMostChoiceIsKeptByTheRecordedSeries() throws Exception {
        stubs.server.StubApp.dataWith("config.json", c -> c.getAsJsonObject("client_config").add("recordings_series_keep_all_supported_list",
                com.google.gson.JsonParser.parseString("[{\"1 Episode\": 1}, {\"3 Episodes\": 3}, {\"Keep all\": -1}]")));
        StubServer.paidForTest(true);
        try {
            playback.SignedInApp.startPhone();
            featureflags.FeatureFlagStore.INSTANCE.getCache().put("enable_keep_at_most", true);
            app.ui.recording.SeriesRecordingFragment options = recordOptionsOf(firstRowOfDetailsPage("p-1004", "program"));
            assertEquals(View.VISIBLE, options.getDialog().findViewById(R.id.series_schedule_keep_container).getVisibility());
            options.getDialog().findViewById(R.id.series_schedule_keep).performClick();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the keep-at-most choices", () ->
                    options.getDialog().findViewById(R.id.keep_at_most_container) != null
                    && options.getDialog().findViewById(R.id.keep_at_most_container).findViewWithTag(3) != null);
            options.getDialog().findViewById(R.id.keep_at_most_container).findViewWithTag(3).performClick();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("back on the options", () -> options.getDialog().findViewById(R.id.keep_at_most_container) == null
                    && options.getDialog().findViewById(R.id.series_schedule_keep) != null);
            assertEquals("3 Episodes", ((TextView) options.getDialog().findViewById(R.id.series_schedule_keep)).getText().toString());
            options.getDialog().findViewById(R.id.series_schedule_save).performClick();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the options closed", () -> !options.isAdded());
            RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();   // the stand-in lists it back
            assertEquals(3, RecordingManager.getSeriesRecording("s-harbor").getKeepAtMost());
        } finally {
            StubServer.paidForTest(false);
            featureflags.FeatureFlagStore.INSTANCE.getCache().remove("enable_keep_at_most");
        }
    }

    /** The row's record options saved as they open (Harbor Tonight's series on its channel): the series is recorded. */
    private static void recordTheSeriesThroughTheOptionsOf(View row) throws Exception {
        app.ui.recording.SeriesRecordingFragment options = recordOptionsOf(row);
        options.getDialog().findViewById(R.id.series_schedule_save).performClick();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the series recorded", () -> !options.isAdded()
                && RecordingManager.getSeriesRecording("s-harbor") != null);
    }

    /**
     * A program of a series already recorded on its channel (action 6): the row's record button opens the series'
     * scheduled recordings list by its link (it threw "ContentData must contain shared assets." in the picker).
     */
    @Test
    public void aSecondRecordTapOnAProgramOfARecordedSeriesOpensTheSeriesScheduledList() throws Exception {
        StubServer.paidForTest(true);
        try {
            playback.SignedInApp.startPhone();
            View row = firstRowOfDetailsPage("p-1004", "program");
            recordTheSeriesThroughTheOptionsOf(row);

            row.findViewById(R.id.button_play_vod).performClick();
            settle(() -> shadowOf((android.app.Activity) row.getContext()).peekNextStartedActivity() != null);
            Intent opened = shadowOf((android.app.Activity) row.getContext()).getNextStartedActivity();
            assertTrue(String.valueOf(opened), opened != null && opened.getDataString().contains("/s-harbor?")
                    && opened.getDataString().endsWith("isScheduledRecording=true"));
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /** From the phone's start, the series recorded through p-1004's record options: the Scheduled tab's first (series) section. */
    private View recordedSeriesSectionOfTheScheduledTab() throws Exception {
        playback.SignedInApp.startPhone();
        recordTheSeriesThroughTheOptionsOf(firstRowOfDetailsPage("p-1004", "program"));
        showTab();
        View scheduled = find(host.getSupportFragmentManager(), ScheduledFragment.class).requireView();
        return ((ViewGroup) scheduled.findViewById(R.id.channel_list)).getChildAt(0);
    }

    /**
     * The series recorded through a program's record options: the DVR tab's Scheduled tab lists the series rule in its
     * series section (the first), whose card opens the series' scheduled recordings list.
     */
    @Test
    public void aRecordedSeriesRuleIsListedInTheScheduledSeriesSection() throws Exception {
        StubServer.paidForTest(true);
        try {
            View series = recordedSeriesSectionOfTheScheduledTab();
            assertEquals("Series", ((TextView) series.findViewById(R.id.tile_section_title)).getText().toString());
            assertTrue(texts(series, new ArrayList<>()).toString(), texts(series, new ArrayList<>()).contains("Harbor Tonight"));
            Intent opened = openFirstCard(series);
            assertTrue(String.valueOf(opened), opened.getDataString().contains("/s-harbor?") && opened.getDataString().endsWith("isScheduledRecording=true"));
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /**
     * The series recorded through a program's record options: its card in the Scheduled tab opens the series' scheduled
     * list with the scheduled episode; the episode's actions sheet's extend, confirmed, opens the extra-time choices,
     * and a choice is stored by the stand-in as the series' new post-roll.
     */
    @Test
    public void theScheduledSeriesListsExtendStoresTheNewPostRoll() throws Exception {
        StubServer.paidForTest(true);
        try {
            Intent opened = openFirstCard(recordedSeriesSectionOfTheScheduledTab());
            opened.setClass(host, SeriesRecordingsListActivity.class);
            SeriesRecordingsListActivity list = Robolectric.buildActivity(SeriesRecordingsListActivity.class, opened).setup().get();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the scheduled episode's options button", () ->
                    list.findViewById(R.id.recycler_view) != null && list.findViewById(R.id.recycler_view).findViewById(R.id.recording_options_button) != null);
            list.findViewById(R.id.recycler_view).findViewById(R.id.recording_options_button).performClick();
            settle(() -> list.getSupportFragmentManager().findFragmentByTag("actions_bottom_dialog_fragment") != null
                    && list.getSupportFragmentManager().findFragmentByTag("actions_bottom_dialog_fragment").getView() != null);
            View sheet = ((androidx.fragment.app.DialogFragment) list.getSupportFragmentManager().findFragmentByTag("actions_bottom_dialog_fragment")).requireView();
            View extend = sheet.findViewById(R.id.recording_extend_button);
            assertEquals(View.VISIBLE, extend.getVisibility());
            extend.performClick();
            settle(RecordingScreensJobsTest::alertShows);
            // An episode of a recorded series: the alert asks to change the extra time; its positive button opens the choices.
            android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(texts(confirm.getWindow().getDecorView(), new java.util.ArrayList<>()).toString(),
                    texts(confirm.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Change the extra time?"));
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settle(() -> list.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null && list.getSupportFragmentManager().findFragmentByTag("dialog_fragment").getView() != null
                    && ((ViewGroup) list.getSupportFragmentManager().findFragmentByTag("dialog_fragment").getView().findViewById(R.id.recording_post_roll_optons_container)).getChildCount() > 0);
            ExtraTimeDialogFragment choices = (ExtraTimeDialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
            android.view.ViewGroup options = choices.requireView().findViewById(R.id.recording_post_roll_optons_container);
            View fifteen = null;
            for (int i = 0; i < options.getChildCount(); i++) if (Integer.valueOf(900).equals(options.getChildAt(i).getTag())) fifteen = options.getChildAt(i);
            fifteen.performClick();
            // An episode of a recorded series extends the series (PostRollDurationUpdater): the series recording the
            // stand-in lists back on the next refresh runs 15 minutes (900 s) past its programs.
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the new post-roll stored", () -> {
                RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
                return RecordingManager.getSeriesRecording("s-harbor").getPostRollDuration() == 900;
            });
        } finally {
            StubServer.paidForTest(false);
        }
    }
}
