/*
 * Queries the guide's search details endpoint on the stub server through a GuideAPI client, and
 * maps each answer with DetailsMapper into a SearchPage. Checks total, items and hasMore across
 * pages, for a query without hits, and for responses with null or empty hits or no fields set. The
 * client is made once before all tests, and the stub server is stopped after them.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** A search query's result pages, as the search data source maps the guide's answers with DetailsMapper. */
public class SearchPagesStubTest {
    /**
     * Shared by every test; created once in setUp before any query runs.
     */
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
     * Sends q, offset and length as query parameters, blocks on the call with await, and gives
     * DetailsMapper the same offset the request used.
     */
    private static SearchPage page(String q, int offset, int length) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("offset", String.valueOf(offset));
        params.put("length", String.valueOf(length));
        return (SearchPage) new DetailsMapper(offset).apply(await(guide.searchDetails(null, params)));
    }

    @Test
    public void aQueryIsReadPageByPageUntilNothingIsLeft() {
        SearchPage first = page("harbor", 0, 1);
        assertTrue(first.total > 1);
        assertEquals(1, first.items.size());
        assertTrue(first.hasMore);
        // With offset total - 1 and length 1, the one item left is returned and hasMore turns
        // false.
        SearchPage last = page("harbor", first.total - 1, 1);
        assertEquals(1, last.items.size());
        assertFalse(last.hasMore);
        assertTrue(first.items.get(0).type != null);
    }

    @Test
    public void aQueryWithoutHitsGivesAnEmptyPage() {
        // A query matching nothing gives total 0, no items and no further pages.
        SearchPage none = page("no such title anywhere", 0, 10);
        assertEquals(0, none.total);
        assertTrue(none.items.isEmpty());
        assertFalse(none.hasMore);
    }

    @Test
    public void missingHitsAndEmptyResultsAreSkippedButStillCount() {
        // With total 3, a null hit and a hit with no fields each give no item, while hasMore at
        // offset 0 stays true.
        SearchDetailsResponse response = new SearchDetailsResponse();
        response.total = 3;
        response.hits = new ArrayList<>();
        response.hits.add(null);
        response.hits.add(new SearchHitDetails());
        SearchPage page = (SearchPage) new DetailsMapper(0).apply(response);
        assertTrue(page.items.isEmpty());
        assertTrue(page.hasMore);
        // A response with neither total nor hits set maps to total 0 with no more pages rather
        // than failing.
        SearchPage absent = (SearchPage) new DetailsMapper(0).apply(new SearchDetailsResponse());
        assertEquals(0, absent.total);
        assertFalse(absent.hasMore);
    }
}
