/*
 * Calls the PCD aggregator's screen and carousel endpoints on StubServer through a
 * PCDAggregatorAPI that StubRest.fresh builds anew before each test; the server is stopped after
 * each test. Each call returns an Rx Observable. StubRest.await blocks for its single result, and
 * StubRest.status gives the HTTP status of a call that fails. The screen helper fixes the profile,
 * bearer token and client address and leaves every other argument null except the page cursor,
 * page length and per-carousel asset count.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.status;

import com.symerex.client.rest.data.Carousel;
import com.symerex.client.rest.data.Content;
import com.symerex.client.rest.data.Screen;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.reactivex.rxjava3.core.Observable;
import stubs.server.StubRest;
import stubs.server.StubServer;

/** PCD screens and carousels through the app's PCDAggregatorAPI and its Screen/Carousel/Content DTOs. */
public class PCDAggregatorStubTest {
    private PCDAggregatorAPI aggregator;

    @Before
    public void setUp() {
        aggregator = StubRest.fresh(PCDAggregatorAPI.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Only arguments 13 to 15 of getScreenDetails vary here, and they are matched by position, so
     * a parameter added to the interface means re-counting the nulls around them.
     */
    private Observable<Screen> screen(String name, String cursor, String length, String assets) {
        return aggregator.getScreenDetails("prof-1", name, "Bearer t", "127.0.0.1", null, null, null, null, null, null, null, null,
                cursor, length, assets, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null);
    }

    @Test
    public void homeScreenPagesItsCarouselsBuiltFromGuideAndRecents() {
        // A page length of 2 yields two carousels and the cursor "2", which the later call passes
        // back to get the following page.
        Screen first = await(screen("home", null, "2", "3"));
        assertEquals("2", first.getPageCursor());
        assertEquals(2, first.getCarousels().size());
        Carousel onNow = first.getCarousels().get(0);
        assertEquals("On Now", onNow.getMetadata().get("title"));
        assertTrue(onNow.getContentList().size() <= 3);
        long now = System.currentTimeMillis() / 1000;
        for (Content c : onNow.getContentList()) {
            // Every On Now item must be airing at this moment: it starts at or before now and ends
            // strictly after it, all in epoch seconds.
            assertTrue(c.getProgramData().start_time <= now && now < c.getProgramData().end_time);
        }
        // Continue watching is a row the app builds from the profile's recents (PCDPathResolver's app:resume_watching).
        assertEquals("app:resume_watching", first.getCarousels().get(1).getPath());
        assertTrue(first.getCarousels().get(1).getContentList().isEmpty());

        // The first page's cursor, passed back with no asset count, gives the next page, which
        // opens with popular_movies.
        Screen rest = await(screen("home", first.getPageCursor(), "2", null));
        assertEquals("popular_movies", rest.getCarousels().get(0).getName());
        // An unknown screen name is answered with a 404 error rather than an empty screen.
        assertEquals(404, status(screen("nowhere", null, null, null)));
    }

    @Test
    public void recordingsCarouselHoldsWhatTheProfileRecorded() {
        Carousel recorded = await(aggregator.getCarouselDetails("prof-1", "my_recordings", "Bearer t", "127.0.0.1", Collections.emptyMap()));
        assertEquals("1", recorded.getTotalCount());
        assertEquals("p-1001", recorded.getContentList().get(0).getProgramData().id);
        // The map's entries go out as extra query parameters; length 1 caps the carousel at one
        // item.
        Carousel movies = await(aggregator.getCarouselDetails("prof-1", "popular_movies", "Bearer t", "127.0.0.1", Collections.singletonMap("length", "1")));
        assertEquals("v-601", movies.getContentList().get(0).getVodData().id);
        assertEquals(1, movies.getContentList().size());
    }
}
