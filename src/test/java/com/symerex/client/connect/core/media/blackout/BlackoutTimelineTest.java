/*
 * Builds BlackoutTimeline objects from hand-made RangeBlackoutPolicy values for a one-hour MOBILE
 * program whose primary media id is "primary", then compares the resulting BlackoutEntry lists.
 * The tests cover which entry type each target gives, how overlapping policies are cut, how an
 * open end is closed at the program end, how device lists filter policies, and how the
 * minimum-overlap setting drops policies that barely reach into the program. Each policy is
 * written as JSON and parsed into the DTO with Gson.
 */
package com.symerex.client.connect.core.media.blackout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import app.blackout.TimeRange;

import com.google.gson.Gson;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.platform.core.dto.RangeBlackoutPolicy;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How range policies become the program's blackout entries: targets, overlaps, open ends, devices, minimum overlap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlackoutTimelineTest {
    /**
     * A fixed epoch second keeps the results independent of the clock; END is one hour after
     * START.
     */
    private static final long START = 1_700_000_000L, END = START + 3600;

    /**
     * The ClientConfig's load does nothing, so the map below holds the only setting, the minimum
     * overlap in seconds. BlackoutStubTest also uses this helper.
     */
    static ClientConfig config(long minOverlapSec) {
        ClientConfig config = new ClientConfig() {
            @Override
            public void load(Context context, Callback callback) {
            }
        };
        config.getConfigMap().put("blackout_policy_min_program_overlap_sec", minOverlapSec);
        return config;
    }

    /**
     * A null end leaves out endDate, which makes the policy open-ended. Passing no devices writes
     * "deviceTypes":[]; the last test shows such a policy still applies to MOBILE. Gson writes the
     * target so that it is quoted correctly.
     */
    private static RangeBlackoutPolicy policy(long start, Long end, String target, String... devices) {
        String json = "{\"startDate\":\"" + Instant.ofEpochSecond(start) + "\""
                + (end == null ? "" : ",\"endDate\":\"" + Instant.ofEpochSecond(end) + "\"")
                + ",\"actions\":{\"target\":" + new Gson().toJson(target) + "}"
                + ",\"deviceTypes\":" + new Gson().toJson(devices) + "}";
        return new Gson().fromJson(json, RangeBlackoutPolicy.class);
    }

    private static List<BlackoutEntry> entries(long minOverlap, RangeBlackoutPolicy... policies) {
        BlackoutTimeline timeline = new BlackoutTimeline("MOBILE", "ch", "primary", START, END, config(minOverlap));
        // The ArrayList copy gives the timeline a resizable list instead of the fixed-size one
        // that Arrays.asList returns.
        timeline.setBlackoutPolicies(new ArrayList<>(Arrays.asList(policies)));
        return timeline.getBlackoutEvents();
    }

    private static TimeRange range(long from, long to) {
        return new TimeRange(from, to);
    }

    @Test
    public void targetsChooseWhatPlays() {
        // The policies are given out of order, and the result below comes out sorted by start
        // time. An empty target and "primary" both give Primary with the channel's media id.
        // Blackout.MARKER gives a SlateImage with no URL, a URL gives a SlateImage with that URL,
        // and any other string gives an Alternate.
        List<BlackoutEntry> e = entries(0,
                policy(START + 400, START + 500, "https://img/slate.png"),
                policy(START, START + 100, ""),
                policy(START + 100, START + 200, "primary"),
                policy(START + 200, START + 300, Blackout.MARKER),
                policy(START + 300, START + 400, "alt-media"));
        assertEquals(Arrays.asList(
                new BlackoutEntry.Primary("primary", range(START, START + 100)),
                new BlackoutEntry.Primary("primary", range(START + 100, START + 200)),
                new BlackoutEntry.SlateImage("", range(START + 200, START + 300)),
                new BlackoutEntry.Alternate("alt-media", range(START + 300, START + 400)),
                new BlackoutEntry.SlateImage("https://img/slate.png", range(START + 400, START + 500))), e);
    }

    @Test
    public void overlapsAreTrimmedAndOpenEndsRunToTheProgramEnd() {
        // "b" (+150 to +300) starts inside "a" (+100 to +200), so it is cut to +200 to +300.
        // "covered" lies entirely inside "a" and is dropped. "open" has no end, so it runs to END,
        // which is START + 3600.
        List<BlackoutEntry> e = entries(0,
                policy(START + 100, START + 200, "a"),
                policy(START + 150, START + 300, "b"),
                policy(START + 120, START + 180, "covered"),
                policy(START + 2000, null, "open"));
        assertEquals(Arrays.asList(
                new BlackoutEntry.Alternate("a", range(START + 100, START + 200)),
                new BlackoutEntry.Alternate("b", range(START + 200, START + 300)),
                new BlackoutEntry.Alternate("open", range(START + 2000, END))), e);
    }

    @Test
    public void aLaterPolicyAroundAnAcceptedOneKeepsOnlyTheTimeOnEitherSide() {
        // "a" comes first in the list, so it keeps +100 to +200. "b", which surrounds it, is split
        // into +50 to +100 and +200 to +300, giving three entries.
        List<BlackoutEntry> e = entries(0,
                policy(START + 100, START + 200, "a"),
                policy(START + 50, START + 300, "b"));
        assertEquals(Arrays.asList(
                new BlackoutEntry.Alternate("b", range(START + 50, START + 100)),
                new BlackoutEntry.Alternate("a", range(START + 100, START + 200)),
                new BlackoutEntry.Alternate("b", range(START + 200, START + 300))), e);
    }

    @Test
    public void otherDevicesAndShortOverlapsBeforeTheProgramAreLeftOut() {
        // With a 60 s minimum, "short" overlaps the program by only 30 s and is dropped, while
        // "long-enough" overlaps by 100 s and is kept. "tv-only" does not list MOBILE and is
        // dropped. "phones" lists MOBILE, and "every-device" lists no devices, so both are kept.
        List<BlackoutEntry> e = entries(60,
                policy(START + 100, START + 200, "tv-only", "ANDROID_TV"),
                policy(START + 300, START + 400, "phones", "MOBILE", "TABLET"),
                policy(START + 500, START + 600, "every-device"),
                policy(START - 100, START + 30, "short"),
                policy(START - 200, START + 100, "long-enough"));
        assertEquals(Arrays.asList("long-enough", "phones", "every-device"),
                Arrays.asList(((BlackoutEntry.Alternate) e.get(0)).getMediaId(),
                        ((BlackoutEntry.Alternate) e.get(1)).getMediaId(),
                        ((BlackoutEntry.Alternate) e.get(2)).getMediaId()));
        assertEquals(3, e.size());
    }
}
