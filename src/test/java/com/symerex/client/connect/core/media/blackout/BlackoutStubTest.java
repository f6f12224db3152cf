/*
 * Fetches range blackout policies for the SMTS channel from the stubbed BlackoutServicePoliciesApi
 * for a 20-minute window around now, then loads them into a BlackoutTimeline once per device type.
 * The MOBILE timeline gets an entry covering now that is not the channel's own media, while the
 * ANDROID_TV timeline gets no entries. The helper passes the same device type to both the request
 * and the timeline.
 */
package com.symerex.client.connect.core.media.blackout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;

import android.app.Application;
import com.symerex.platform.core.dto.RangeBlackoutPolicy;
import com.symerex.platform.core.rest.BlackoutServicePoliciesApi;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** A blacked-out channel: the backend's range policies turn the program into a slate on phones, not on TV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlackoutStubTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * start and end are epoch seconds. They go to the API as ISO-8601 instants through
     * Instant.toString, and config(0) sets the minimum program overlap to zero seconds.
     */
    private static BlackoutTimeline timeline(BlackoutServicePoliciesApi api, String deviceType, long start, long end) {
        List<RangeBlackoutPolicy> policies = await(api.getBlackoutPoliciesForRange("SMTS",
                Instant.ofEpochSecond(start).toString(), Instant.ofEpochSecond(end).toString(), null, deviceType));
        BlackoutTimeline timeline = new BlackoutTimeline(deviceType, "smts", "smts-live", start, end, BlackoutTimelineTest.config(0));
        timeline.setBlackoutPolicies(policies);
        return timeline;
    }

    @Test
    public void blackedOutChannelPlaysTheSlateInsteadOfItsMediaOnPhonesOnly() {
        BlackoutServicePoliciesApi api = StubRest.fresh(BlackoutServicePoliciesApi.class);
        // Everything is in seconds. For example, now = 1000 gives a window of 400 to 1600, with
        // now in the middle.
        long now = System.currentTimeMillis() / 1000;
        long start = now - 600, end = now + 600;

        BlackoutTimeline phone = timeline(api, "MOBILE", start, end);
        assertTrue(phone.hasNonMediaBlackouts());
        BlackoutEntry entry = phone.getBlackoutEvents().get(0);
        assertTrue(entry.getTimeRange().getStartTime() <= now && now < entry.getTimeRange().getEndTime());
        // An entry that is not Primary means something other than the channel's media plays during
        // the blackout.
        assertFalse(entry.toBlackoutState() instanceof BlackoutState.Primary);

        BlackoutTimeline tv = timeline(api, "ANDROID_TV", start, end);
        assertFalse(tv.hasNonMediaBlackouts());
        assertEquals(0, tv.getBlackoutEvents().size());
    }
}
