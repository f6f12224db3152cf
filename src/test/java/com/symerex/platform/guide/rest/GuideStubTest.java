/*
 * Checks the guide interfaces against one stub server: lineup, programs, on-demand inventory,
 * series, catch-up, recommendations and search. Setup and teardown run once per class, so all
 * tests share the same stub state. Every call here only reads. Responses are untyped maps, read
 * with list and item, and JSON numbers in them are Doubles.
 */
package com.symerex.platform.guide.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.item;
import static stubs.server.StubRest.list;
import static stubs.server.StubRest.status;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Lineup, programs, catch-up, recommendations and search through the app's guide interfaces. */
public class GuideStubTest {
    private static LineupEndpointApi lineup;
    private static ProgramEndpointApi programs;
    private static SearchEndpointV51Api search;

    @BeforeClass
    public static void setUp() {
        // fresh is called for the first interface and api for the other two, all inside the single
        // class-level setup.
        lineup = StubRest.fresh(LineupEndpointApi.class);
        programs = StubRest.api(ProgramEndpointApi.class);
        search = StubRest.api(SearchEndpointV51Api.class);
    }

    @AfterClass
    public static void tearDown() {
        StubServer.stop();
    }

    @Test
    public void lineupHoldsTheResourcesChannelsInNumberOrder() {
        // The east resource has two channels, and ch-101 comes before ch-103.
        List<Map<String, Object>> east = list(await(lineup.fetchLineupForResource("prov", "frontend", "east", null, null, null, null)), "channels");
        assertEquals("ch-101", east.get(0).get("channel_id"));
        assertEquals("ch-103", east.get(1).get("channel_id"));
        assertEquals(2, east.size());
        // Naming ch-104 narrows the default lineup to that one channel.
        assertEquals(1, list(await(lineup.fetchLineupForResource("prov", "frontend", "default", "ch-104", null, null, null)), "channels").size());
        // With the arguments 1 and 3, the default lineup returns three channels.
        assertEquals(3, list(await(lineup.fetchLineupForResource("prov", "frontend", "default", null, "1", "3", null)), "channels").size());
    }

    @Test
    public void programsAreThoseOfTheChannelsInTheTimeWindow() {
        // Epoch seconds, because start times and the 3600 duration are sent in seconds.
        long start = System.currentTimeMillis() / 1000;
        Object answer = await(programs.fetchProgramsGivenChannels("prov", "ch-101,ch-103", String.valueOf(start), "3600", null, null, null, null, null));
        List<Map<String, Object>> shown = list(answer, "programs");
        assertTrue(shown.size() >= 3);
        for (Map<String, Object> p : shown) {
            assertTrue(p.get("channel_id").equals("ch-101") || p.get("channel_id").equals("ch-103"));
            // A program counts if it overlaps the hour at all: it ends after the start and begins
            // before start + 3600, so it need not lie wholly inside.
            assertTrue((Double) p.get("end_time") > start && (Double) p.get("start_time") < start + 3600);
        }
        Object onePerChannel = await(programs.fetchProgramsGivenChannels("prov", "ch-101,ch-103", String.valueOf(start), "3600", null, "1", null, null, null));
        // The "1" argument gives one program per channel, so two channels give two programs.
        assertEquals(2, list(onePerChannel, "programs").size());
        assertEquals(404, status(programs.fetchProgramDetails("prov", "p-none", null)));
    }

    @Test
    public void onDemandAndSeriesComeFromTheInventory() {
        List<Map<String, Object>> two = list(await(lineup.getOnDemandLineup("prov", "v-601,v-503", null, null)), "inventories");
        assertEquals(2, two.size());
        Map<String, Object> cove = list(await(lineup.getSeriesDetails("prov", "s-cove", true)), "series").get(0);
        assertEquals(2, ((List<?>) cove.get("episodes")).size());
        // With false, the series comes back without its episodes key, while true gave s-cove's two
        // episodes.
        assertTrue(!list(await(lineup.getSeriesDetails("prov", "s-cove", false)), "series").get(0).containsKey("episodes"));
    }

    @Test
    public void catchupOffersOnlyEndedProgramsOfCatchupChannels() {
        CatchupEndPointApi catchup = StubRest.api(CatchupEndPointApi.class);
        // Items are channel:program pairs separated by commas. Of the three, only p-1001 is
        // returned.
        List<Map<String, Object>> shown = list(await(catchup.getCatchupDetails("prov", "ch-101:p-1001,ch-102:p-2001,ch-101:p-1005")), "programs");
        assertEquals(1, shown.size());
        assertEquals("p-1001", shown.get(0).get("program_id"));
    }

    @Test
    public void profileRecommendationsLeaveOutWhatWasFinishedAndExcludedGenres() {
        ProfileRecommendationEndPointV51Api recs = StubRest.api(ProfileRecommendationEndPointV51Api.class);
        List<Map<String, Object>> all = list(await(recs.getProfileRecommendation("prof-1", "Bearer t", "sid", null, null, null, null, null,
                null, null, null, null, null, null, null, null, null)), "recommendations");
        // v-501 is the recent the prefs stub lists as completed, and it must not be recommended.
        assertTrue(all.stream().noneMatch(c -> "v-501".equals(item(c).get("vod_id"))));
        assertEquals("v-601", item(all.get(0)).get("vod_id"));
        // "Movie" in this position is an excluded genre, so no returned item may carry it.
        List<Map<String, Object>> noMovies = list(await(recs.getProfileRecommendation("prof-1", "Bearer t", "sid", null, null, null, null, "Movie",
                null, null, null, null, null, null, null, null, null)), "recommendations");
        assertTrue(noMovies.stream().noneMatch(c -> ((List<?>) item(c).get("genre_list")).contains("Movie")));
        // An unknown profile gives 404.
        assertEquals(404, status(recs.getProfileRecommendation("prof-9", "Bearer t", "sid", null, null, null, null, null,
                null, null, null, null, null, null, null, null, null)));
    }

    @Test
    public void searchFiltersByQueryAndReferenceType() {
        List<Map<String, Object>> hits = list(await(search.searchContent("lantern", null, null, null, null, null, null, null, null, null, null)), "hits");
        assertTrue(hits.size() >= 3);
        // The match ignores case: each hit's lowercased name contains the query.
        for (Map<String, Object> h : hits) assertTrue(((String) item(h).get("name")).toLowerCase().contains("lantern"));
        // The "vod" reference type narrows the lantern hits to the single on-demand item v-503.
        List<Map<String, Object>> vod = list(await(search.searchContent("lantern", null, null, null, null, "vod", null, null, null, null, null)), "hits");
        assertEquals("v-503", item(vod.get(0)).get("vod_id"));
        assertEquals(1, vod.size());
        assertEquals(0, list(await(search.searchContent("zzz", null, null, null, null, null, null, null, null, null, null)), "hits").size());
        // A search with no query is rejected as bad input.
        assertEquals(400, status(search.searchContent(null, null, null, null, null, null, null, null, null, null, null)));
    }
}
