/*
 * Checks PlaybackStats.onLoadingFinished, which sets startupTimeMs from startTime and records a
 * buffering event from bufferTime. The tests set these times directly, a known amount before
 * TimeUtil's current time. They accept any measured value from that amount up to a minute, which
 * allows for the test's own running time.
 */
package app.garvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.util.TimeUtil;

import org.junit.Test;

/** Startup time is taken once; each rebuffering becomes one buffering event. */
public class PlaybackStatsTest {

    @Test
    public void startupTimeIsMeasuredOnceFromTheStartOfLoading() {
        PlaybackStats stats = new PlaybackStats();
        stats.onLoadingFinished();
        assertEquals("no start, no startup time", 0L, stats.startupTimeMs);

        stats.startTime = TimeUtil.INSTANCE.currentTimeMillis() - 800;
        stats.onLoadingFinished();
        long startup = stats.startupTimeMs;
        assertTrue(startup >= 800 && startup < 60_000);

        stats.startTime = TimeUtil.INSTANCE.currentTimeMillis() - 5_000;
        stats.onLoadingFinished();
        assertEquals("a later load keeps the first startup time", startup, stats.startupTimeMs);
    }

    @Test
    public void rebufferingsAreRecordedAndSummed() {
        PlaybackStats stats = new PlaybackStats();
        stats.onLoadingFinished();
        assertEquals(0, stats.bufferingEvents.size());

        stats.bufferTime = TimeUtil.INSTANCE.currentTimeMillis() - 300;
        stats.onLoadingFinished();
        stats.bufferTime = TimeUtil.INSTANCE.currentTimeMillis() - 200;
        // Each call with bufferTime set adds one event and resets bufferTime to 0, so it must be
        // set again before the second call. The roughly 300 and 200 ms give a total of at least
        // 500.
        stats.onLoadingFinished();

        assertEquals(2, stats.bufferingEvents.size());
        assertEquals(0L, stats.bufferTime);
        long total = stats.totalBufferingDuration();
        assertEquals(stats.bufferingEvents.get(0) + stats.bufferingEvents.get(1), total);
        assertTrue(total >= 500 && total < 60_000);
    }
}
