/*
 * Checks the recents endpoint of the prefs interface against the stub server: posting, listing
 * with and without the completed filter, and deleting. The list helper wraps every read, so each
 * assertion sees the stub's current list for prof-1.
 */
package com.symerex.platform.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.status;

import com.symerex.platform.core.dto.RecentList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Recents through the app's prefs interface. */
public class PrefsRecentsStubTest {
    private static final String AUTH = "Bearer t";
    private RecentsServiceV51Api recents;

    @Before
    public void setUp() {
        recents = StubRest.fresh(RecentsServiceV51Api.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(Boolean completed) {
        List<Object> items = await(recents.getRecents("prof-1", AUTH, "sid", null, completed, null, null, null)).getRecents();
        List<Map<String, Object>> out = new ArrayList<>();
        items.forEach(i -> out.add((Map<String, Object>) i));
        return out;
    }

    @Test
    public void postedRecentComesFirstAndDeletedOneIsGone() {
        Map<String, Object> watched = new HashMap<>();
        watched.put("ref_type", "vod");
        watched.put("ref_id", "v-602");
        // Position 600 of a 6300 duration marks an unfinished viewing.
        watched.put("current_stream_position", 600);
        watched.put("duration", 6300);
        RecentList body = new RecentList();
        body.setRecents(Collections.<Object>singletonList(watched));
        await(recents.postRecents("prof-1", AUTH, body, "sid"));
        // The newly posted item is expected at the head of the list.
        Map<String, Object> first = list(null).get(0);
        assertEquals("v-602", first.get("ref_id"));
        // Three entries after one post means two were already there.
        assertEquals(3, list(null).size());

        // Deletion uses the recent_id the stub assigned in the listing, not the ref_id that was
        // posted.
        await(recents.deleteRecentsView("prof-1", AUTH, "sid", (String) first.get("recent_id")));
        assertEquals(2, list(null).size());
        // An id the stub never issued gives 404.
        assertEquals(404, status(recents.deleteRecentsView("prof-1", AUTH, "sid", "r-unknown")));
    }

    @Test
    public void completedFilterSplitsFinishedFromUnfinished() {
        // true keeps only the finished v-501, and false leaves it out and starts with v-601.
        assertEquals("v-501", list(true).get(0).get("ref_id"));
        assertEquals(1, list(true).size());
        assertEquals("v-601", list(false).get(0).get("ref_id"));
        assertTrue(list(false).stream().noneMatch(r -> "v-501".equals(r.get("ref_id"))));
    }
}
