/*
 * Tests the session rules of the LifecycleTracker singleton, moving its background start time back
 * instead of waiting. The session does not time out when the app was never backgrounded or has
 * only just gone to the background, and does once SESSION_TIMEOUT_MS has passed. resetSession
 * gives a new marker equal to the session id, zeroes the screen count, adds one to the iteration
 * count and drops any pending background time.
 */
package com.symerex.client.connect.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The session rules: timing out in the background and starting a new session. */
public class LifecycleTrackerTest {
    /**
     * The tracker is shared across the process, so each test calls resetSession before reading
     * anything.
     */
    private final LifecycleTracker tracker = LifecycleTracker.getInstance();

    @Test
    public void sessionTimesOutOnlyAfterThirtyMinutesInTheBackground() {
        tracker.resetSession();
        assertFalse("never backgrounded", tracker.isSessionTimedOut());

        tracker.onBackground(true);
        assertTrue(tracker.isInBackground);
        assertFalse("just backgrounded", tracker.isSessionTimedOut());

        // A minute short of the timeout is not yet timed out, while the full timeout elapsed is.
        tracker.backgroundStartTime = System.currentTimeMillis() - LifecycleTracker.SESSION_TIMEOUT_MS + 60_000;
        assertFalse(tracker.isSessionTimedOut());
        tracker.backgroundStartTime = System.currentTimeMillis() - LifecycleTracker.SESSION_TIMEOUT_MS;
        assertTrue(tracker.isSessionTimedOut());

        tracker.onForeground(false, true);
        assertFalse(tracker.isInBackground);
    }

    @Test
    public void resetStartsANewSessionWithItsOwnMarkerAndCounts() {
        tracker.resetSession();
        String marker = tracker.getSessionMarker();
        // The counts are read after the first reset, so the second reset's increment is measured
        // on its own.
        int sessions = tracker.sessionIterationCount;
        tracker.sessionScreenCount = 4;
        tracker.onBackground(true);

        tracker.resetSession();

        assertNotEquals(marker, tracker.getSessionMarker());
        assertEquals(tracker.getSessionId(), tracker.getSessionMarker());
        assertEquals(0, tracker.sessionScreenCount);
        assertEquals(sessions + 1, tracker.sessionIterationCount);
        assertFalse("background time belongs to the old session", tracker.isSessionTimedOut());
    }
}
