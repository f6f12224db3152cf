/*
 * Checks how GarveTixTracker turns seeks and pauses into JSON entries in the shared info array
 * held by the AppLogger singleton. The array is shared, so clear resets it before each test and
 * the entries counted come only from that test. Each entry carries its type in ta and its
 * positions in whole seconds in s_pos and e_pos.
 */
package app.garvetix;

import static org.junit.Assert.assertEquals;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.GarveTixInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Trick plays become the "trickplays" entries of the next playback event: seconds, direction, and one report each. */
public class GarveTixTrackerTest {

    private final GarveTixInfo info = AppLogger.getInstance().garveTixInfo;

    @Before
    public void clear() {
        info.resetGarveTixInfoArray();
    }

    @Test
    public void seeksAreReportedInSecondsWithTheirDirectionAndNoMoveIsDropped() throws Exception {
        GarveTixTracker tracker = new GarveTixTracker();
        tracker.setSeekStart(1_000L);
        tracker.setSeekFrom(90_000L);
        tracker.setSeekTo(30_000L);
        // A move from 90 s to 30 s goes backwards, so it becomes an RW entry.
        tracker.recordSeek();

        tracker.reset();
        tracker.setSeekStart(2_000L);
        tracker.setSeekFrom(30_000L);
        tracker.setSeekTo(45_000L);
        tracker.setSeekTo(99_000L);
        // The move goes from 30 s to the first target of 45 s, which is forward and gives FF.
        tracker.recordSeek();

        tracker.reset();
        tracker.setSeekFrom(10_000L);
        tracker.setSeekTo(10_000L);
        // From and to are both 10 s, so recordSeek adds nothing and only two entries remain.
        tracker.recordSeek();

        JSONArray entries = info.getGarveTixInfoArray();
        assertEquals(2, entries.length());
        JSONObject rewind = entries.getJSONObject(0);
        assertEquals("RW", rewind.getString("ta"));
        assertEquals("1000", rewind.getString("toe"));
        assertEquals("90", rewind.getString("s_pos"));
        assertEquals("30", rewind.getString("e_pos"));
        assertEquals("0", rewind.getString("d"));
        JSONObject forward = entries.getJSONObject(1);
        assertEquals("FF", forward.getString("ta"));
        assertEquals("only the first seek target sticks", "45", forward.getString("e_pos"));
    }

    @Test
    public void aPauseStartsAndEndsAtOnePositionAndReportsNoDurationWhenNotPaused() throws Exception {
        GarveTixTracker tracker = new GarveTixTracker();
        tracker.setPlaybackPosition(120_000L);
        tracker.setPauseStart(5_000L);
        // The pause starts and ends at the playback position, 120000 ms shown as 120, and passing
        // false gives a duration of 0.
        tracker.recordPause(false);

        JSONObject pause = info.getGarveTixInfoArray().getJSONObject(0);
        assertEquals("P", pause.getString("ta"));
        assertEquals("120", pause.getString("s_pos"));
        assertEquals("120", pause.getString("e_pos"));
        assertEquals("0", pause.getString("d"));

        JSONArray before = info.getGarveTixInfoArray();
        info.resetGarveTixInfoArray();
        assertEquals("a reset starts a new array", 0, info.getGarveTixInfoArray().length());
        // The reset gives a new array instead of emptying the old one, so the reference taken
        // before still holds its one entry.
        assertEquals(1, before.length());
    }
}
