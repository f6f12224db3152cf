/*
 * Checks, against the stub guide backend, which ContentData type each kind of search answer maps
 * to. setUp builds one GuideAPI client for the whole class with StubRest.fresh, and tearDown stops
 * the stub server after every test has run. Each test blocks on its call with await, then hands
 * the hit or shared ref to ContentDataMapper.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;

import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** What the guide backend's search answers become as ContentData. */
public class SearchContentStubTest {
    private static GuideAPI guide;

    @BeforeClass
    public static void setUp() {
        guide = StubRest.fresh(GuideAPI.class);
    }

    @AfterClass
    public static void tearDown() {
        StubServer.stop();
    }

    /**
     * Both keys are always set; the tests below switch ref_types between program and series to get
     * hits of each kind.
     */
    private static Map<String, String> query(String q, String refTypes) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("ref_types", refTypes);
        return params;
    }

    @Test
    public void searchHitsBecomeContentOfTheirKind() {
        SearchDetailsResponse programs = await(guide.searchDetails(null, query("harbor tonight", "program")));
        // Without this check an empty hit list would let the loop below pass without asserting
        // anything.
        assertTrue(programs.hits.size() > 0);
        for (SearchHitDetails hit : programs.hits) {
            ContentData data = ContentDataMapper.fromSearchResult(hit.result);
            assertEquals(ContentData.Type.PROGRAM, data.type);
            assertEquals("ch-101", data.getChannelId());
            assertTrue(data.getEndTime() > data.getStartTime());
        }
        SearchDetailsResponse series = await(guide.searchDetails(null, query("harbor tonight", "series")));
        // Only the first series hit is checked, and get(0) throws if the answer has no hits.
        assertEquals(ContentData.Type.SERIES, ContentDataMapper.fromSearchResult(series.hits.get(0).result).type);
    }

    @Test
    public void aSharedRefsAiringsAreItsProgramChildren() {
        SearchResponse shared = await(guide.searchWithSharedGrouping(null, query("harbor tonight", "program")));
        ContentData data = ContentDataMapper.fromSharedRef(shared.shared_refs.get(0));
        assertEquals(ContentData.Type.SHARED_REF, data.type);
        // A shared ref must carry exactly one program child per airing.
        assertEquals(data.getChildren().size(), data.getAirings().size());
        // For a shared ref the content id doubles as its shared-ref id.
        assertEquals(data.id, data.getSharedRefId());
    }
}
