/*
 * Checks blackout policy lookups and stream session limits against the stub server through the
 * core interfaces. The stream test goes through the play helper, which sends one action for
 * media-101 from a named device and returns only the HTTP status. The session state carries over
 * from call to call within the test, so the order of the calls is what gets tested.
 */
package com.symerex.platform.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.status;

import com.symerex.platform.core.dto.RangeBlackoutPolicy;
import com.symerex.platform.core.dto.StreamCounterRequest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Blackout policies and stream-session limits through the app's core interfaces. */
public class BlackoutStreamStubTest {
    private static final String AUTH = "Bearer t";
    private StreamManagerServiceApi streams;

    @Before
    public void setUp() {
        streams = StubRest.fresh(StreamManagerServiceApi.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Only the device and the action vary. Profile, channel type, state and media stay fixed, so
     * every call counts against the same account.
     */
    private int play(String device, String action) {
        StreamCounterRequest r = new StreamCounterRequest();
        r.setDeviceId(device);
        r.setMediaId("media-101");
        return status(streams.streamAction("prof-1", AUTH, "sid", "channel", action, "playing", r, null));
    }

    @Test
    public void rangePoliciesAreTheChannelsBlackoutsForTheDeviceType() {
        BlackoutServicePoliciesApi blackouts = StubRest.api(BlackoutServicePoliciesApi.class);
        List<RangeBlackoutPolicy> policies = await(blackouts.getBlackoutPoliciesForRange("SMTS", null, null, null, "MOBILE"));
        assertEquals(1, policies.size());
        RangeBlackoutPolicy p = policies.get(0);
        // The single MOBILE policy on SMTS spans three hours, 3 × 3,600,000 ms = 10,800,000 ms.
        assertEquals(3 * 3600_000L, p.getEndDate().getTime() - p.getStartDate().getTime());
        assertTrue(p.getActions().getTarget().startsWith("slate:"));
        // Filters narrow the result: the ANDROID_TV device type gets none, zip 10001 keeps the
        // policy, zip 90001 drops it, and channel HBRN has none.
        assertEquals(0, await(blackouts.getBlackoutPoliciesForRange("SMTS", null, null, null, "ANDROID_TV")).size());
        assertEquals(1, await(blackouts.getBlackoutPoliciesForRange("SMTS", null, null, "10001", "MOBILE")).size());
        assertEquals(0, await(blackouts.getBlackoutPoliciesForRange("SMTS", null, null, "90001", "MOBILE")).size());
        assertEquals(0, await(blackouts.getBlackoutPoliciesForRange("HBRN", null, null, null, null)).size());
    }

    @Test
    public void streamsStopAtTheAccountLimitUntilOneEnds() {
        assertEquals(200, play("phone", "start"));
        assertEquals(200, play("tablet", "start"));
        // Phone and tablet already hold the two sessions, so a third device gets 412.
        assertEquals(412, play("tv", "start"));
        assertEquals(200, play("phone", "heartbeat"));
        assertEquals(200, play("phone", "stop"));
        // Stopping the phone freed a slot, so the tv can now start.
        assertEquals(200, play("tv", "start"));
        // The phone's session ended with stop, so a heartbeat for it finds nothing.
        assertEquals(404, play("phone", "heartbeat"));
        StreamCounterRequest started = new StreamCounterRequest();
        started.setDeviceId("tablet");
        // A heartbeat for the tablet's still-open session returns a keep-alive time of 60,000.
        assertEquals(60_000L, (long) await(streams.streamAction("prof-1", AUTH, "sid", "channel", "heartbeat", "playing", started, null)).getKeepAliveTime());
    }
}
