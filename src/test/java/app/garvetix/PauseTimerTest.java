/*
 * Checks that PauseTimer.flushPendingTimes turns an open pause into a duration only once
 * PlaybackStats are attached. Robolectric's SystemClock is set so the pause start can be placed
 * exactly 3000 ms before elapsedRealtime.
 */
package app.garvetix;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Open pauses and seeks become durations in the playback stats when flushed; without stats they stay open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PauseTimerTest {

    @Test
    public void flushClosesOpenIntervalsOnlyWhenThereAreStats() {
        PauseTimer timer = new PauseTimer();
        SystemClock.setCurrentTimeMillis(10_000L);
        long now = SystemClock.elapsedRealtime();
        timer.setPauseStartTime(now - 3_000L);
        timer.flushPendingTimes();
        // Without stats the flush leaves the start time as it was, so the pause can still be
        // closed later.
        assertEquals("no stats: the pause stays open", now - 3_000L, timer.getPauseStartTime());

        PlaybackStats stats = new PlaybackStats();
        timer.setStats(stats);
        timer.flushPendingTimes();
        assertEquals(Collections.singletonList(3_000L), stats.pauseDurations);
        // A start time of 0 marks that no pause is open any more.
        assertEquals(0L, timer.getPauseStartTime());
        assertEquals("no seek was open", 0, stats.seekDurations.size());
    }
}
