/*
 * Reads AppLogger's logcat output through Robolectric's ShadowLog. Each method logs at its own
 * priority, "{}" placeholders are filled from the arguments in order, and a Throwable left over
 * after them is written out as its stack trace. The logLevel field is the threshold, and the After
 * method puts it back to VERBOSE so that a lowered threshold does not carry into the next test.
 */
package com.symerex.client.connect.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** AppLogger writes to logcat at the method's level, fills "{}" and drops what is below its threshold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppLoggerTest {

    @After
    public void reset() {
        AppLogger.getInstance().logLevel = EventConstants.LogLevel.VERBOSE;
    }

    @Test
    public void fillsPlaceholdersAtItsLevel() {
        // The two placeholders take 7 and "9:00", and the extra argument "unused" does not appear
        // anywhere in the message.
        AppLogger.getInstance().warn("Tag", "channel {} at {}", 7, "9:00", "unused");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Tag");
        assertEquals(1, items.size());
        assertEquals(Log.WARN, items.get(0).type);
        assertEquals("channel 7 at 9:00", items.get(0).msg);
    }

    @Test
    public void leftOverThrowableGivesStackTrace() {
        // The Throwable follows the last filled argument, so it fills no placeholder and its trace
        // starts on the next line.
        AppLogger.get().error("Err", "failed {}", "load", new IllegalStateException("boom"));
        String msg = ShadowLog.getLogsForTag("Err").get(0).msg;
        assertTrue(msg.startsWith("failed load\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void dropsMessagesBelowThreshold() {
        // With the threshold at INFO, the debug call writes no line, while info, at the threshold
        // itself, is written.
        AppLogger.getInstance().logLevel = EventConstants.LogLevel.INFO;
        AppLogger.getInstance().debug("Lvl", "hidden");
        AppLogger.getInstance().info("Lvl", "shown");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Lvl");
        assertEquals(1, items.size());
        assertEquals("shown", items.get(0).msg);
    }
}
