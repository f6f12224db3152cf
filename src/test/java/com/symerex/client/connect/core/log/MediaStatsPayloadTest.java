/*
 * Checks how the media stats payload turns counted player actions and playback figures into JSON
 * strings, and what a stats reset clears while the playback session id survives.
 */
package com.symerex.client.connect.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.garvetix.PlaybackStats;

import com.symerex.client.connect.core.log.event.payload.MediaStats;

import org.json.JSONObject;
import org.junit.Test;

/** The playback stats an event carries: counts as text, times in whole seconds, the session id, under the payload's keys. */
public class MediaStatsPayloadTest {

    @Test
    public void countsTimesAndSessionGoIntoThePayloadKeys() throws Exception {
        MediaStats stats = new MediaStats();
        // Counting ignores case, so PAUSE and pause both add to pause_count and give 2; skip lands
        // in none of the three asserted counts.
        stats.updateCount("PAUSE");
        stats.updateCount("pause");
        stats.updateCount("forward");
        stats.updateCount("skip");
        PlaybackStats playback = new PlaybackStats();
        // Times are truncated to whole seconds, so 2999 ms reads as 2, not 3. Bytes are divided
        // down to whole megabytes of 1024 × 1024 bytes, so 5 MB plus 10 bytes gives 5.
        playback.startupTimeMs = 2_999L;
        playback.bytesReceived = 5L * 1024 * 1024 + 10;
        stats.update(playback);
        // A null update leaves the figures from the previous update in place, as the asserts below
        // show.
        stats.update(null);
        stats.setEndReason(MediaStats.EndReason.USER, "back pressed");
        stats.resetPlaybackSessionID();

        JSONObject json = new JSONObject(stats.toString());
        assertEquals("2", json.getString("pause_count"));
        assertEquals("1", json.getString("fast_forward_count"));
        assertEquals("0", json.getString("rewind_count"));
        assertEquals("2", json.getString("media_startup_time"));
        assertEquals("5", json.getString("megabytes_received"));
        assertEquals("USER", json.getString("video_end_reason"));
        assertEquals("-1", json.getString("playback_session_id"));

        // The reset zeroes the counts and clears the end reason, but leaves the session id at -1.
        stats.resetMediaStatsInfo();
        json = new JSONObject(stats.toString());
        assertEquals("0", json.getString("pause_count"));
        assertEquals("a reset keeps the session", "-1", json.getString("playback_session_id"));
        assertFalse(json.getString("video_end_reason").equals("USER"));
    }
}
