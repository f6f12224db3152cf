/*
 * Calls GuideAPI against the StubServer and checks that the answers are consistent. Search hits
 * are checked against the query text, and navigator counts against the hit total. Shared
 * references are checked for grouping by series, and a single recording is followed from scheduled
 * to deleted. Results are unwrapped with StubRest.await, and each test depends on the server's
 * data, such as a series matching "lantern" and future airings on ch-104.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;

import com.google.gson.Gson;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.platform.guide.dto.RecordingInput;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Search, shared references, programs and single recordings through the app's GuideAPI and its DTOs. */
public class GuideApiStubTest {
    private GuideAPI guide;

    @Before
    public void setUp() {
        guide = StubRest.fresh(GuideAPI.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A hit carries a program, vod, series or channel. The first non-null of these, in that order,
     * supplies the name.
     */
    private static String name(SearchHitDetails.Result r) {
        return r.program != null ? r.program.name : r.vod != null ? r.vod.name : r.series != null ? r.series.name : r.channel.name;
    }

    @Test
    public void searchDetailsHitsMatchTheQueryAndNavigatorsCountThem() {
        SearchDetailsResponse found = await(guide.searchDetails(null, Collections.singletonMap("q", "harbor")));
        // total must equal the number of hits returned, so every match comes back in this one
        // answer.
        assertEquals(found.total, found.hits.size());
        for (SearchHitDetails h : found.hits) {
            // Only program hits add their description, so a program can match through its
            // description while other hits must match by name. The check is case-insensitive
            // because the text is lower-cased.
            String text = (name(h.result) + " " + (h.result.program != null ? h.result.program.description : "")).toLowerCase();
            assertTrue(text, text.contains("harbor"));
        }
        // The first navigator groups by ref_type. Its entry counts must sum to the total, so each
        // hit falls in exactly one type.
        Navigator byType = found.navigators.get(0);
        assertEquals("ref_type", byType.name);
        assertEquals(found.total, byType.entries.stream().mapToInt(e -> e.count).sum());
    }

    @Test
    public void sharedGroupingGathersASeriesAiringsAndVideos() {
        // Grouping gives a single shared reference for the query. distinct and sorted make the
        // kinds check independent of asset order and of repeated kinds.
        SearchResponse grouped = await(guide.searchWithSharedGrouping(null, Collections.singletonMap("q", "lantern")));
        assertEquals(1, grouped.shared_refs.size());
        SharedRef lanterns = grouped.shared_refs.get(0);
        assertEquals("s-lanterns", lanterns.id);
        List<String> kinds = lanterns.assets.stream().map(a -> a.ref_type).distinct().sorted().collect(Collectors.toList());
        assertEquals(List.of("program", "vod"), kinds);

        // Details for a series id return it as the first shared reference: two assets, the first a
        // video.
        SharedRef cove = await(guide.getSharedRefDetails("prof-1", "s-cove", null, null)).shared_refs.get(0);
        assertEquals(2, cove.assets.size());
        assertEquals("Cove Detectives", cove.assets.get(0).vod.name);
    }

    @Test
    public void scheduledRecordingIsListedUntilDeleted() {
        List<ProgramData> movies = await(guide.getProgramByIds("ch-104", null)).programs;
        // Times are epoch seconds, hence the millisecond clock divided by 1000. get() fails the
        // test if the channel has no future program.
        ProgramData next = movies.stream().filter(p -> p.start_time > System.currentTimeMillis() / 1000).findFirst().get();
        // duration uses the same unit, since it equals end minus start.
        assertTrue(next.end_time - next.start_time == next.duration);

        // A default RecordingInput schedules the program, and the recording keeps the program's
        // start time.
        Recording made = await(guide.manageSingleRecordings("Bearer t", "prof-1", next.id, new RecordingInput()));
        assertEquals("scheduled", made.recording_status);
        assertEquals(next.start_time, made.start_time);
        // Listing filtered by this program id finds exactly this one recording.
        assertTrue(await(guide.getListSingleRecording("Bearer t", "prof-1", null, null, null, next.id, null, null, null, null)).recording.size() == 1);

        // Deletion goes through the same manage call, with a status field of deleted built from
        // JSON.
        RecordingInput delete = new Gson().fromJson("{\"recording_status\":\"deleted\"}", RecordingInput.class);
        await(guide.manageSingleRecordings("Bearer t", "prof-1", next.id, delete));
        assertEquals(0, await(guide.getListSingleRecording("Bearer t", "prof-1", null, null, null, next.id, null, null, null, null)).recording.size());
        // The default listing drops the deleted recording, while true as the last argument still
        // returns it, marked deleted.
        Recording kept = await(guide.getListSingleRecording("Bearer t", "prof-1", null, null, null, next.id, null, null, null, true)).recording.get(0);
        assertEquals("deleted", kept.recording_status);
    }
}
