/*
 * Checks ContentData.hasBadge, getStatus and the sort key. A program that is not a repeat gets the
 * badge unless its content type is MOVIE. A shared ref gets the badge when one of its sharedRefs
 * has it. getStatus gives the recording's status, and sortKey and getSortKey both give the
 * recording's start time.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import org.junit.Test;

import java.util.Arrays;

/** The NEW badge of the guide filter cards, the status text and the sort key of an item. */
public class ContentDataBadgeTest {

    /**
     * Maps the program through ContentDataMapper.fromProgram, so the badge follows the mapped
     * is_repeat flag.
     */
    private static ContentData program(boolean repeat) {
        ProgramData data = new ProgramData();
        data.id = repeat ? "rerun" : "first";
        data.is_repeat = repeat;
        return ContentDataMapper.fromProgram(data);
    }

    @Test
    public void newBadgeForFirstRunsAndSharedRefsWithAFirstRunAiringButNeverMovies() {
        assertTrue(program(false).hasBadge());
        assertFalse(program(true).hasBadge());

        ContentData movie = program(false);
        movie.contentType = ContentData.ContentType.MOVIE;
        assertFalse(movie.hasBadge());

        // With no sharedRefs at all, a shared item has no badge.
        ContentData shared = new PlainContentData();
        assertFalse(shared.hasBadge());
        // One first run among the refs is enough; a list made only of repeats gives no badge.
        shared.sharedRefs = Arrays.asList(program(true), program(false));
        assertTrue(shared.hasBadge());
        shared.sharedRefs = Arrays.asList(program(true));
        assertFalse(shared.hasBadge());
    }

    @Test
    public void statusIsTheRecordingStatusAndItemsSortByStart() {
        ContentData item = new PlainContentData();
        // With no recording, the status is an empty string rather than null.
        assertEquals("", item.getStatus());
        item.recording = new Recording();
        item.recording.recording_status = "ongoing";
        item.recording.start_time = 200L;
        assertEquals("ongoing", item.getStatus());
        assertEquals(200L, item.sortKey());
        assertEquals(item.sortKey(), item.getSortKey());
    }
}
