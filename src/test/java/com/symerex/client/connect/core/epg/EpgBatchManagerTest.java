/*
 * Tests EpgBatchManager's load grid, built here with one-hour windows, two channels per group and
 * a four-hour span. A RegionBatchSet cuts its channel list into groups and its time span into
 * windows, and stores the batches window by window. Batch index = window × batchCount + group. The
 * tests also check the load order around the viewport, when a batch is stale, and when a whole
 * region must be dropped or recalculated.
 */
package com.symerex.client.connect.core.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.util.TimeUtils;

import java.util.Arrays;
import java.util.List;

import kotlin.ranges.IntRange;

import org.junit.Test;

/** The load grid's layout, load order around the viewport, and when batches and regions go stale. */
public class EpgBatchManagerTest {
    /**
     * With five channels this gives 3 groups (2, 2 and 1 channels), 4 windows and 12 batches per
     * region.
     */
    private final EpgBatchManager manager = new EpgBatchManager(3600L, 2, 4 * 3600L);
    private final List<String> five = Arrays.asList("a", "b", "c", "d", "e");

    @Test
    public void gridIsWindowMajorWithTheLastGroupShort() {
        EpgBatchManager.RegionBatchSet set = new EpgBatchManager.RegionBatchSet(manager, "east", five, 1000L);
        assertEquals(3, set.batchCount);
        assertEquals(4, set.windowCount);
        // Index 7 = 2 × 3 + 1, so window 2, group 1.
        EpgBatch b = set.batches.get(7);             // window 2, group 1
        assertEquals(Arrays.asList("c", "d"), b.channelIds);
        assertEquals(1000L + 2 * 3600L, b.startTime);
        assertEquals(b.startTime + 3600L, b.getEndTime());
        assertEquals("c,d", b.getChannelId());
        // Index 11 = 3 × 3 + 2, the last window's short group holding only "e".
        assertEquals(Arrays.asList("e"), set.batches.get(11).channelIds);
        // Window 2 covers indexes 2 × 3 through 2 × 3 + 2.
        assertEquals(new IntRange(6, 8), set.getIndexRange(2));
    }

    @Test
    public void loadOrderStartsAtTheViewportColumnsAndGrowsOutward() {
        // The columns are offsets into the range, so 12 and 13 load first. Then the order
        // alternates outward: 11 below, 14 above, 10 below.
        assertEquals(Arrays.asList(12, 13, 11, 14, 10), EpgBatchManager.RegionBatchSet.orderAroundRange(new IntRange(10, 14), Arrays.asList(2, 3)));
        assertEquals(Arrays.asList(0, 1, 2), EpgBatchManager.RegionBatchSet.orderAroundRange(new IntRange(0, 2), Arrays.asList(0)));
        // With the viewport at the top end, the order can only grow downward.
        assertEquals(Arrays.asList(5, 4, 3), EpgBatchManager.RegionBatchSet.orderAroundRange(new IntRange(3, 5), Arrays.asList(2)));
    }

    @Test
    public void batchIsStaleUntilLoadedAndAgainAfterMaxAgeOrWhenUnloaded() {
        EpgBatch b = new EpgBatch("x", five, 0L, 3600L, 0L, "east");
        // A batch that has never been loaded is stale.
        assertTrue(b.isStale(100L));
        b.setLastLoadTime(100L);
        // The batch is still fresh one second before MAX_AGE_SECONDS and stale once it is reached.
        assertFalse(b.isExpired(100L + EpgBatch.MAX_AGE_SECONDS - 1));
        assertTrue(b.isStale(100L + EpgBatch.MAX_AGE_SECONDS));
        b.setLoaded(false);
        // Marking the batch unloaded makes it stale again at once, whatever its age.
        assertTrue(b.isStale(101L));
    }

    @Test
    public void regionsAreStaleWhenNoLongerWantedOrTheirFirstWindowIsOver() {
        long now = TimeUtils.roundToHalfHour(TimeUtils.now());
        manager.batches.add(new EpgBatchManager.RegionBatchSet(manager, "national", five, now));
        manager.batches.add(new EpgBatchManager.RegionBatchSet(manager, "east", five, now));
        // An extra wanted region such as west does not make the list stale; only a held region
        // that is no longer wanted does.
        assertFalse(manager.isRegionListStale(Arrays.asList("national", "east", "west")));
        assertTrue(manager.isRegionListStale(Arrays.asList("national", "west")));
        // removeStaleRegions takes no list; after the check above, it drops east, the held region
        // missing from the last list checked.
        manager.removeStaleRegions();
        assertEquals(1, manager.batches.size());
        assertTrue(manager.getBatchesForRegion("east").isEmpty());

        assertFalse(manager.needsRecalculation(now));
        // A set built now needs recalculation only once its first window is over, as for a start
        // an hour back.
        assertTrue(manager.needsRecalculation(now - 3600L));
        manager.batches.add(new EpgBatchManager.RegionBatchSet(manager, "west", five, now - 3600L));
        // West is wanted, but its set began an hour ago, so its first window is over and the list
        // is stale.
        assertTrue(manager.isRegionListStale(Arrays.asList("national", "west")));
        manager.removeStaleRegions();
        assertEquals("national", manager.batches.get(0).regionId);
        assertEquals(1, manager.batches.size());
    }
}
