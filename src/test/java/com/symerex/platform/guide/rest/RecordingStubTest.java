/*
 * Checks the recording interfaces against the stub server: single recordings are created, listed,
 * deleted and retained, series recordings are created and cancelled, and usage is summed.
 * statusByProgram turns the listing into a program-to-status map, so each assertion reads the
 * stub's state at that point. Request bodies are built from JSON with Gson, which sets fields by
 * their serialized snake_case names.
 */
package com.symerex.platform.guide.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.list;
import static stubs.server.StubRest.status;

import com.google.gson.Gson;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.RecordingUsageSummary;
import com.symerex.platform.guide.dto.CreateSeriesChannelInfo;
import com.symerex.platform.guide.dto.CreateSeriesRecording;
import com.symerex.platform.guide.dto.RecordingInput;
import com.symerex.platform.guide.dto.RetainSingleRecordingRequests;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Scheduling, listing, deleting, retaining and series recordings through the app's recording interfaces. */
public class RecordingStubTest {
    private static final String AUTH = "Bearer t";
    /**
     * Shared by the tests to parse request JSON and to convert the untyped usage answer into a
     * typed summary.
     */
    private static final Gson GSON = new Gson();
    private RecordingEndPointApi recordings;

    @Before
    public void setUp() {
        recordings = StubRest.fresh(RecordingEndPointApi.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static RecordingInput program(String id) {
        // Only program_id is set, so this is the smallest valid body for a single recording.
        return GSON.fromJson("{\"program_id\":\"" + id + "\"}", RecordingInput.class);
    }

    private Map<String, String> statusByProgram(String status) {
        List<Map<String, Object>> all = list(await(recordings.listAllRecordings("prov", "prof-1", AUTH, status, null, null, null, null, null, null, null, null, null, null, null)), "recording");
        // Collectors.toMap throws on a duplicate program_id or a null status. The stub's listing
        // must therefore hold one recording per program for the filter used.
        return all.stream().collect(Collectors.toMap(r -> (String) r.get("program_id"), r -> (String) r.get("status")));
    }

    @Test
    public void recordingMadeByPostIsListedAndGoneAfterDelete() {
        await(recordings.manageSingleRecordings("prov", "prof-1", AUTH, "create", program("p-1004")));
        assertEquals("scheduled", statusByProgram(null).get("p-1004"));
        // p-1001 is a finished recording that the stub already holds.
        assertEquals("completed", statusByProgram(null).get("p-1001"));

        await(recordings.manageSingleRecordings("prov", "prof-1", AUTH, "delete", program("p-1004")));
        // Once deleted, the recording leaves the default listing but is still listed under the
        // "deleted" status.
        assertTrue(!statusByProgram(null).containsKey("p-1004"));
        assertEquals("deleted", statusByProgram("deleted").get("p-1004"));
        // prof-2 has no such recording, so the delete gives 404.
        assertEquals(404, status(recordings.manageSingleRecordings("prov", "prof-2", AUTH, "delete", program("p-1004"))));
    }

    @Test
    public void endedOrUnknownProgramsCannotBeScheduled() {
        // p-1001 has already aired, which gives a conflict. An unknown program gives 404, and a
        // body with no program_id gives 400.
        assertEquals(409, status(recordings.manageSingleRecordings("prov", "prof-1", AUTH, "create", program("p-1001"))));
        assertEquals(404, status(recordings.manageSingleRecordings("prov", "prof-1", AUTH, "create", program("p-none"))));
        assertEquals(400, status(recordings.manageSingleRecordings("prov", "prof-1", AUTH, "create", new RecordingInput())));
    }

    @Test
    public void seriesRecordingPicksUpTheSeriesEpisodesOnItsChannelUntilCancelled() {
        RecordingEndPointV51Api series = StubRest.api(RecordingEndPointV51Api.class);
        CreateSeriesRecording create = new CreateSeriesRecording();
        create.setSeriesId("s-lanterns");
        create.setCreateSeriesChannelInfos(Collections.singletonList(
                GSON.fromJson("{\"channel_id\":\"ch-103\",\"post_roll_duration\":0}", CreateSeriesChannelInfo.class)));
        await(series.createSeriesRecording("prov", "prof-1", AUTH, create));
        Map<String, String> all = statusByProgram(null);
        // Episodes on ch-103 take status from their air time: p-3002 is airing and p-3003 is still
        // ahead.
        assertEquals("ongoing", all.get("p-3002"));
        assertEquals("scheduled", all.get("p-3003"));
        GuideAPI guide = StubRest.api(GuideAPI.class);
        // The series also shows up through the client's own GuideAPI interface, not only the
        // generated one.
        assertEquals("s-lanterns", await(guide.getSeriesRecordingDetails(AUTH, "prof-1")).series_recording_details.get(0).series_id);

        await(series.cancelSeriesRecording("prov", "prof-1", AUTH, "s-lanterns", null));
        // Cancelling drops the episode that has not aired yet.
        assertTrue(!statusByProgram(null).containsKey("p-3003"));
        assertTrue(await(guide.getSeriesRecordingDetails(AUTH, "prof-1")).series_recording_details.isEmpty());
        // A second cancel finds no series recording and gives 404.
        assertEquals(404, status(series.cancelSeriesRecording("prov", "prof-1", AUTH, "s-lanterns", null)));
    }

    @Test
    public void retainedRecordingIsMarkedAndUsageCountsRecordedMinutes() {
        RetainSingleRecordingApi retain = StubRest.api(RetainSingleRecordingApi.class);
        RetainSingleRecordingRequests keep = GSON.fromJson(
                "{\"retain_single_recording_request\":[{\"program_id\":\"p-1001\",\"retain_this_recording\":true}]}", RetainSingleRecordingRequests.class);
        Map<String, Object> kept = list(await(retain.retainSingleRecordings("prof-1", AUTH, keep)), "recording").get(0);
        assertEquals(Boolean.TRUE, kept.get("retain_this_recording"));

        // The usage answer arrives untyped. It is turned back into a JSON tree and read again as
        // RecordingUsageSummary.
        RecordingUsageSummary usage = GSON.fromJson(GSON.toJsonTree(await(recordings.getRecordingUsageSummary("prov", "prof-1", AUTH))),
                RecordingUsageSummary.class);
        assertEquals(60, usage.time_used);
        // 60 used plus 5940 available makes 6000 in total.
        assertEquals(5940, usage.time_available);
        assertEquals(60, usage.time_used_by_dnd_recordings);
    }
}
