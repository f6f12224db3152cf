/*
 * Checks, against the stub REST server, that a region's lineup becomes an EpgBatchManager region
 * batch set and that the first batch's program request returns only programs that are on its
 * channels and overlap its time window. The lineup response's "channels" list supplies the
 * region's channel ids. The batch manager is built from those ids and a half-hour-aligned start,
 * and its first batch drives the program query. The stub server is stopped after the test.
 */
package com.symerex.client.connect.core.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.list;

import com.symerex.client.util.TimeUtils;
import com.symerex.platform.guide.rest.LineupEndpointApi;
import com.symerex.platform.guide.rest.ProgramEndpointApi;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** The lineup of a region becomes the guide's load grid; each batch asks for its channels' programs of its window. */
public class EpgGuideStubTest {

    @After
    public void tearDown() {
        // Stops the stub server after each test so the next test starts its own.
        StubServer.stop();
    }

    @Test
    public void lineupFillsTheGridAndABatchGetsItsChannelsProgramsOfItsWindow() {
        LineupEndpointApi lineup = StubRest.fresh(LineupEndpointApi.class);
        ProgramEndpointApi programs = StubRest.api(ProgramEndpointApi.class);
        // Each lineup channel's channel_id is taken in the order the response lists them, and
        // these ids become the region's channels.
        List<String> channelIds = list(await(lineup.fetchLineupForResource("prov", "frontend", "default", null, null, null, null)), "channels")
                .stream().map(c -> (String) c.get("channel_id")).collect(Collectors.toList());
        // The first and last arguments are written as hour multiples in seconds (10800 and 43200),
        // the same unit as the start time below.
        EpgBatchManager manager = new EpgBatchManager(3 * 3600L, 2, 12 * 3600L);
        long start = TimeUtils.roundToHalfHour(TimeUtils.now());
        // Batch windows are laid out from this half-hour-aligned start for the "default" region.
        EpgBatchManager.RegionBatchSet region = new EpgBatchManager.RegionBatchSet(manager, "default", channelIds, start);
        // The set is added by hand to the manager's batches list before getBatchesForRegion reads
        // the region by name.
        manager.batches.add(region);

        List<EpgBatch> batches = manager.getBatchesForRegion("default");
        // The size is checked as a multiple of the region's own batchCount rather than a fixed
        // number.
        assertEquals(4 * region.batchCount, batches.size());
        EpgBatch first = batches.get(0);
        // A batch that has just been built reports stale at the current time, the state in which
        // it would be loaded.
        assertTrue(first.isStale(TimeUtils.now()));

        // The batch's start and duration go to the request as decimal strings.
        List<Map<String, Object>> shown = list(await(programs.fetchProgramsGivenChannels("prov", first.getChannelId(),
                String.valueOf(first.startTime), String.valueOf(first.duration), null, null, null, null, null)), "programs");
        assertFalse(shown.isEmpty());
        for (Map<String, Object> p : shown) {
            assertTrue(first.channelIds.contains((String) p.get("channel_id")));
            // A program belongs to the window [startTime, endTime) when it starts before the end
            // and ends after the start. With a window of 1000 to 11800, a program from 900 to 1100
            // passes, and one from 11800 to 12000 fails. The parsed numbers arrive as Double and
            // are truncated to long.
            assertTrue(((Double) p.get("start_time")).longValue() < first.getEndTime()
                    && ((Double) p.get("end_time")).longValue() > first.startTime);
        }
    }
}
