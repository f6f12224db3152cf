/*
 * Checks three search rules using ContentData items built by small helpers:
 * SearchModel.Companion.isPlayable for series and vod items, the home filter's isContentAvailable
 * for a program item that has series data but no program data, and UpcomingWindowFilter trimming
 * an UPCOMING section. Each helper starts from a bare item and fills in just one branch of fields.
 */
package com.symerex.client.connect.core.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the search sections rest on: what counts as playable now, and what the upcoming section keeps. */
@RunWith(RobolectricTestRunner.class)
public class SearchSectionRulesTest {

    private static ContentData series(List<String> liveInventory) {
        ContentData item = new ContentData();
        item.refType = "SERIES";
        item.series = new SeriesData();
        // A null list leaves live_children itself unset, so the test can tell a missing children
        // object from an empty inventory list.
        if (liveInventory != null) {
            item.series.live_children = new SeriesData.LiveChildren();
            item.series.live_children.inventory_ids_list = liveInventory;
        }
        return item;
    }

    private static ContentData program(long startsInSeconds) {
        ContentData item = new ContentData();
        item.type = ContentData.Type.PROGRAM;
        item.program = new ProgramData();
        // The start is relative to TimeUtils.now() when the item is built, so a positive offset
        // lies ahead and a negative one behind; -60 means one minute ago.
        item.program.start_time = TimeUtils.now() + startsInSeconds;
        return item;
    }

    @Test
    public void aSeriesIsPlayableOnlyWithLiveInventoryAndVodOrChannelsNever() {
        assertTrue(SearchModel.Companion.isPlayable(series(List.of("inv-1"))));
        assertFalse(SearchModel.Companion.isPlayable(series(new ArrayList<>())));
        assertFalse(SearchModel.Companion.isPlayable(series(null)));
        ContentData vod = new ContentData();
        vod.refType = "vod";
        assertFalse(SearchModel.Companion.isPlayable(vod));
    }

    @Test
    public void aProgramWithSeriesButNoProgramDataIsNotAvailable() {
        ContentData item = new ContentData();
        item.refType = "program";
        item.series = new SeriesData();
        assertFalse(com.symerex.client.connect.core.media.MediaPlaybackHelper.INSTANCE.getHomeFilter().isContentAvailable(item));
    }

    @Test
    public void upcomingKeepsProgramsStartingWithinTheNextWeekOnly() {
        ContentData soon = program(3600);
        ContentData started = program(-60);
        // Thirty days is 30 × 24 × 3600 = 2,592,000 seconds, well past a week's 604,800, so the
        // filter is expected to drop it.
        ContentData nextMonth = program(30L * 24 * 3600);
        // This item has no program at all, so it has no start time and must also be dropped.
        ContentData noProgram = new ContentData();
        SearchModel.SearchSection section = new SearchModel.SearchSection(SearchModel.SearchType.UPCOMING,
                List.of(soon, started, nextMonth, noProgram));
        SearchModel.SearchSection kept = new UpcomingWindowFilter(new SearchModel(
                com.symerex.client.connect.core.AppManager.dependencies.getProfileManager(), new threading.AppSchedulerProvider())).apply(section);
        // Only the item starting in one hour is expected to remain.
        assertEquals(List.of(soon), kept.getContents());
    }
}
