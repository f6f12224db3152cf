/*
 * Runs RecordingManager's recording jobs end to end under Robolectric against StubServer's canned
 * backend, with every test starting from RecordingSession.start() and stopping the server
 * afterwards. Each test drives a job's Completable or Single with blockingAwait or blockingGet,
 * then reads the result back from RecordingManager's static recordingStorage, its series-recording
 * lookup or the preferences. The program ids, statuses and quotas asserted here come from the stub
 * server's data. When a job fails, the blocking call rethrows the error wrapped in a
 * RuntimeException, so the failure tests unwrap getCause() to reach the MobiErrorException.
 */
package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.moviedetails2.TaskSupplier;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecordingUsageSummary;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.TestObserver;

import app.recording.SeriesRecordingConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** The DVR jobs through RecordingManager as the login sequence sets it up, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordingJobsTest {

    @Before
    public void setUp() throws Exception {
        // start() signs in and waits for the launch refresh to store the recordings, so no later
        // launch refresh can overwrite what a test has just stored.
        RecordingSession.start();
    }

    @After
    public void tearDown() {
        // The server is stopped after each test so that the next test's session starts against a
        // fresh server.
        StubServer.stop();
    }

    /**
     * Only program.id is set; the start, cancel and delete jobs here identify the program by that
     * id alone.
     */
    private static ContentData program(String id) {
        ContentData content = new ContentData();
        content.program = new ProgramData();
        content.program.id = id;
        return content;
    }

    /**
     * Maps each program_id to its recording_status; if two recordings share a program_id, the
     * later one in list order wins because put replaces the value.
     */
    private static Map<String, String> stored(List<Recording> list) {
        Map<String, String> byProgram = new HashMap<>();
        for (Recording r : list) byProgram.put(r.program_id, r.recording_status);
        return byProgram;
    }

    @Test
    public void recordingAProgramSchedulesItAndKeepsItInTheStore() {
        // blockingAwait returns only after the job, including its store write, has finished, so
        // the lookup below sees the new recording.
        RecordingManager.INSTANCE.startRecording(program("p-1004")).blockingAwait();
        Recording stored = RecordingManager.recordingStorage.findRecordingByProgramId("p-1004");
        assertNotNull(stored);
        assertEquals("scheduled", stored.recording_status);
    }

    @Test
    public void refreshStoresTheRecordedAndScheduledListsByCategory() {
        // Passing true makes this a forced refresh, which re-reads the server's lists and replaces
        // the stored ones.
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        Map<String, String> all = stored(RecordingManager.recordingStorage.getStoredRecordings());
        assertEquals("completed", all.get("p-1001"));
        assertEquals("scheduled", all.get("p-4003"));
        // The category argument splits finished recordings: p-1001 is the only "tv" one, and
        // "movies" is empty.
        List<Recording> shows = RecordingManager.queryFinishedRecordings(50, "tv").next();
        assertEquals(1, shows.size());
        assertEquals("p-1001", shows.get(0).program_id);
        assertTrue(RecordingManager.queryFinishedRecordings(50, "movies").next().isEmpty());
        assertEquals("p-4003", RecordingManager.queryUpcomingRecordings(50).next().get(0).program_id);
    }

    @Test
    public void seriesRecordingWithItsOptionsIsListedAndPicksUpTheEpisodes() {
        // The request that the series options' save sends for a new series (SeriesRecordingClickListener, action 0).
        SimplifiedSeriesRecording options = new SimplifiedSeriesRecording("s-lanterns", false, 5, Collections.singletonList("ch-103"), 3, false);
        // Single.defer runs the TaskSupplier request only on subscription, and blockingGet
        // subscribes and waits. doOnSuccess hands the answer to SeriesRecordingConsumer before
        // blockingGet returns, which is why the series is already findable on the next line. The
        // raw casts bridge the supplier's and consumer's declared types.
        Single.defer((Supplier<SingleSource<Object>>) (Supplier) new TaskSupplier(options, 4))
                .doOnSuccess((io.reactivex.rxjava3.functions.Consumer) new SeriesRecordingConsumer("Lanterns")).blockingGet();
        assertNotNull("the save's answer is stored at once", RecordingManager.getSeriesRecording("s-lanterns"));

        // The refresh reloads the series from the server, so these asserts check the options round
        // trip: ch-103, keep at most 3 and post-roll 5, matching the constructor's channel list,
        // fifth and third arguments.
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        SimplifiedSeriesRecording stored = RecordingManager.getSeriesRecording("s-lanterns");
        assertEquals(Collections.singleton("ch-103"), stored.getChannelIds());
        assertEquals(3, stored.getKeepAtMost());
        assertEquals(5, stored.getPostRollDuration());
        assertEquals("scheduled", stored(RecordingManager.recordingStorage.getStoredRecordings()).get("p-3003"));
    }

    @Test
    public void recordingAProgramTheGuideDoesNotKnowFailsWithTheBackendsErrorAndStoresNothing() {
        MobiErrorException error = assertThrows(MobiErrorException.class,
                () -> { try { RecordingManager.INSTANCE.startRecording(program("p-none")).blockingAwait(); } catch (RuntimeException e) { throw e.getCause(); } });
        assertEquals(404, error.getHttpErrorCode());
        // A failed start must leave no partial entry for the program in the store.
        assertNull(RecordingManager.recordingStorage.findRecordingByProgramId("p-none"));
    }

    /** A series update past the refresh interval reloads the scheduled episodes and keeps the reload's time, in seconds as the interval. */
    @Test
    public void aSeriesUpdatePastTheRefreshIntervalKeepsTheReloadTime() throws Exception {
        // Only series_id is set; the update below carries no other changes and this one series.
        com.symerex.client.rest.data.SeriesRecording series = new com.symerex.client.rest.data.SeriesRecording();
        series.series_id = "s-harbor";
        ScheduledUpdateConsumer.UPDATE_HANDLER.accept(new SeriesRecordingUpdate(Collections.emptyList(), Collections.singletonList(series)));
        // The reload runs asynchronously: this polls for at most 400 × 25 ms = 10 s and does not
        // fail on timeout; the timestamp assert below does.
        for (int i = 0; i < 400 && !RecordingManager.scheduledEpisodeLoader.isLoaded(); i++) Thread.sleep(25);
        // A default of 0 means a timestamp that was never written fails the assert.
        long kept = com.symerex.client.connect.core.util.AppPreferences.getInstance().preferences.getLong("scheduled_episodes_update_timestamp", 0);
        // A delta of 60 lets up to a minute pass between the reload and this check, both measured
        // in seconds.
        assertEquals(com.symerex.client.util.TimeUtils.now(), kept, 60);
    }

    /** A stored recording's cancel that the backend refuses fails with the backend's error, as the recording screens read it. */
    @Test
    public void cancellingARecordingTheBackendDoesNotKnowFailsWithTheBackendsError() {
        // The recording is built locally and never stored, so the cancel goes straight to the
        // server, which answers 404.
        Recording unknown = new Recording();
        unknown.id = "rec-none";
        unknown.program_id = "p-none";
        MobiErrorException error = assertThrows(MobiErrorException.class,
                () -> { try { RecordingManager.executeRecording(unknown, null, "cancel", true, null).blockingAwait(); } catch (RuntimeException e) { throw e.getCause(); } });
        assertEquals(404, error.getHttpErrorCode());
    }

    /** Of a shared item's recorded copies, the one that never expires (expiry_time 0) is the one that stays available longest. */
    @Test
    public void theCopyThatNeverExpiresIsTheSharedItemsLatestExpiringRecording() {
        // Copy rec-a expires a day from now (the current time in seconds + 86400); copy rec-b has
        // expiry 0.
        for (String[] copy : new String[][] {{"rec-a", "p-1001", String.valueOf(System.currentTimeMillis() / 1000 + 86400)}, {"rec-b", "p-1002", "0"}}) {
            Recording r = new Recording();
            r.id = copy[0];
            r.program_id = copy[1];
            r.shared_ref_id = "sr-copies";
            r.recording_status = "completed";
            r.category = new java.util.ArrayList<>();
            r.expiry_time = Long.parseLong(copy[2]);
            // Both copies share shared_ref_id "sr-copies", which is the key the lookup below
            // searches by.
            RecordingManager.recordingStorage.saveRecording(r);
        }
        // Expiry 0 counts as never expiring, so rec-b beats rec-a's later but finite time.
        assertEquals("rec-b", RecordingUtils.getLatestExpiringRecording("sr-copies").id);
    }

    @Test
    public void cancelledRecordingLeavesTheStoreAndDeletedOneLeavesTheLists() {
        RecordingManager.INSTANCE.startRecording(program("p-1004")).blockingAwait();
        RecordingManager.INSTANCE.cancelRecording(program("p-1004")).blockingAwait();
        // A cancel removes the scheduled entry from the store at once, without waiting for a
        // refresh.
        assertNull(RecordingManager.recordingStorage.findRecordingByProgramId("p-1004"));

        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        RecordingManager.INSTANCE.deleteRecording(program("p-1001"), false).blockingAwait();
        // The refresh after the delete re-reads the server's list, so p-1001's absence shows the
        // delete reached the server.
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        assertFalse(stored(RecordingManager.recordingStorage.getStoredRecordings()).containsKey("p-1001"));
    }

    @Test
    public void usageSummaryRefreshStoresTheQuotaAndTellsAnUpgrade() {
        // The launch's refresh (joined here) stored the account's usage; an older, smaller quota stands in for it.
        RecordingManager.INSTANCE.queueRecordingRefresh("test", false).blockingAwait();
        RecordingUsageSummary smaller = new RecordingUsageSummary();
        smaller.time_alloted = 600;
        // Allotment 600 is saved locally under the server's 6000, so the next refresh sees a rise.
        RecordingManager.recordingStorage.saveUsageSummary(smaller);
        // Subscribing before the forced refresh lets the observer record the change that refresh
        // emits.
        TestObserver<QuotaChange> changes = RecordingManager.recordingChanges.test();

        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        assertEquals(6000, RecordingManager.recordingStorage.getUsageSummary().time_alloted);
        assertEquals(QuotaType.FIXED, RecordingManager.quotaType);
        QuotaChange change = changes.values().get(0);
        // 600 → 6000 is a rise, hence UPGRADE.
        assertEquals(QuotaChangeType.UPGRADE, change.getQuotaChangeType());
        assertTrue("a forced refresh tells the user", change.getChanged());
    }

    /** The record button's toggle (scheduleRecording): an unrecorded program is recorded, a scheduled one cancelled. */
    @Test
    public void theRecordToggleRecordsAnUnrecordedProgramAndCancelsAScheduledOne() {
        // The toggle chooses the action from the stored state: with nothing stored for p-1004 it
        // records.
        RecordingManager.scheduleRecording(program("p-1004")).blockingAwait();
        assertEquals("scheduled", RecordingManager.recordingStorage.findRecordingByProgramId("p-1004").recording_status);
        // The same call now finds p-1004 scheduled and cancels it.
        RecordingManager.scheduleRecording(program("p-1004")).blockingAwait();
        assertNull(RecordingManager.recordingStorage.findRecordingByProgramId("p-1004"));
    }

    /** A recording of a program on now is "ongoing" as the stand-in answers it: the record toggle stops it, and what was recorded is kept as "completed". */
    @Test
    public void theRecordToggleStopsAnOngoingRecordingAndKeepsItCompleted() {
        RecordingManager.INSTANCE.startRecording(program("p-1003")).blockingAwait();
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        // p-1003 airs now, so the server reports its recording as ongoing rather than scheduled.
        assertEquals("ongoing", RecordingManager.recordingStorage.findRecordingByProgramId("p-1003").recording_status);
        RecordingManager.scheduleRecording(program("p-1003")).blockingAwait();
        // After the stop, a refresh is needed to read the server's new status for p-1003.
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        assertEquals("completed", RecordingManager.recordingStorage.findRecordingByProgramId("p-1003").recording_status);
    }

    /** The series options' channels (SeriesOptionsRepository, the TV details' record): the recordable lineup channels that air the series. */
    @Test
    public void theSeriesOptionsOfferTheRecordableChannelsThatAirTheSeries() throws Exception {
        // Loads the guide for ch-101 only, the one channel the answer may contain.
        stubs.server.StubApp.loadGuide("ch-101");
        List<com.symerex.client.connect.core.epg.Channel> channels = new com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository(
                com.symerex.client.connect.core.AppManager.getContext()).getSeriesChannels("s-harbor", false).toList().blockingGet();
        assertEquals(1, channels.size());
        assertEquals("ch-101", channels.get(0).id);
    }
}
