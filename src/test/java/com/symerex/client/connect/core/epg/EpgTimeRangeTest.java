/*
 * Builds an EpgTimeRange of 35 hours from the app's resources. It checks the half-hour-aligned
 * start, the period in seconds, the pixel mapping once a width is set, and that refresh resets the
 * current time.
 */
package com.symerex.client.connect.core.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.symerex.client.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The guide's time axis: where it starts, how long it lasts and how time maps to pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgTimeRangeTest {

    @Test
    public void rangeStartsAtTheHalfHourAndScalesTimeToTheViewWidth() {
        long before = TimeUtils.now();
        // 35 is in hours, which getPeriodSec reports as 35 * 3600 = 126000 seconds.
        EpgTimeRange range = new EpgTimeRange(RuntimeEnvironment.getApplication().getResources(), 35);
        assertEquals(0, range.startTime % 1800);
        // The start lies in the half hour up to now: now rounded down to a multiple of 1800
        // seconds.
        assertTrue(range.startTime > before - 1800 && range.startTime <= TimeUtils.now());
        assertEquals(range.startTime, range.getStart());
        assertEquals(35 * 3600L, range.getPeriodSec());

        range.viewWidth = 1800;
        // 450 pixels for 1800 s means 0.25 px/s, so visibleDuration is 7200 s. -900 s maps to -225
        // by the same rate, so times before the start give negative offsets.
        range.pixelsPerSecond = range.viewWidth / (float) range.visibleDuration;
        assertEquals(450, range.toPixels(1800));
        assertEquals(-225, range.timeToPixels(-900));

        // Adding an hour by hand and then calling refresh shows that refresh puts the current time
        // back at startTime.
        range.currentTime += 3600;
        range.refresh();
        assertEquals(range.startTime, range.getCurrentTimeSec());
    }
}
