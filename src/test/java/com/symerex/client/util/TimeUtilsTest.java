/*
 * Runs TimeUtils, and two app classes that rely on it, with the JVM default time zone forced to
 * UTC. The zone is saved before each test and restored after, so calendar and clock texts do not
 * depend on the machine. The rounding, day and expiry helpers take epoch seconds, and the Calendar
 * and formatting helpers take epoch milliseconds.
 */
package com.symerex.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.epg.programs.TimeWindow;

import com.symerex.client.connect.core.recording.LegacyUpcomingSearchHitFilter;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SearchHitDetails;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rounding, day arithmetic and time texts of TimeUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilsTest {
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void roundsDownToWholeMinutes() {
        // 10:07:30 -> 10:05:00 (5 min) and 10:00:00 (30 min); an exact step stays
        assertEquals(36300L, TimeUtils.roundDownToMinutes(5, 36450L));
        assertEquals(36000L, TimeUtils.roundToHalfHour(36450L));
        assertEquals(36000L, TimeUtils.calculateStart(30, 36000L));
        // The rounded current time sits on a 300-second boundary and lags the clock by less than
        // one step.
        long now = TimeUtils.currentTimeRounded(5);
        assertEquals(0L, now % 300L);
        assertTrue(TimeUtils.now() - now < 300L);
    }

    @Test
    public void daysAndExpiry() {
        // The day count comes first and adds 86400 seconds per day to the second argument: 5 days
        // onto 7 gives 432007.
        assertEquals(86400L * 5 + 7, TimeUtils.addDays(5, 7));
        long now = TimeUtils.currentTimeMillis();
        // Two days and a minute ahead counts as 2, so a part day is dropped.
        assertEquals(2L, TimeUtils.daysUntil(now + 2 * 86_400_000L + 60_000L));
        // A timestamp exactly one lifetime old already counts as expired; one at half the lifetime
        // does not.
        assertTrue(TimeUtils.isExpired(TimeUtils.now() - 100, 100));
        assertFalse(TimeUtils.isExpired(TimeUtils.now() - 100, 200));
        // The last millisecond of the epoch's first UTC day shares that day, and the next
        // millisecond starts a new one.
        Calendar late = TimeUtils.toCalendar(86_400_000L - 1);
        assertTrue(TimeUtils.isSameDay(TimeUtils.toCalendar(0L), late));
        assertFalse(TimeUtils.isSameDay(late, TimeUtils.toCalendar(86_400_000L)));
    }

    @Test
    public void timeTexts() {
        // Durations in milliseconds print hours only when there are any: 3723 s gives 1:02:03 and
        // 125 s gives 2:05.
        assertEquals("1:02:03", TimeUtils.formatTime(3_723_000L));
        assertEquals("2:05", TimeUtils.formatTime(125_000));
        // 21:05 UTC on the epoch day. The flag pairs false/false, true/false and true/true give a
        // bare 12-hour time, a time with AM/PM and a 24-hour time.
        Date evening = new Date(21 * 3_600_000L + 5 * 60_000L);
        assertEquals("9:05", TimeUtils.formatTime(evening, false, false, Locale.US));
        assertEquals("9:05 PM", TimeUtils.formatTime(evening, true, false, Locale.US));
        assertEquals("21:05", TimeUtils.formatTime(evening, true, true, Locale.US));
        // With these arguments each end prints one hour later, so 21:05 to 22:05 becomes 22:05 -
        // 23:05, in 24-hour form despite the h:mm a pattern.
        assertEquals("22:05 - 23:05",
                TimeUtils.formatTimeRange(evening.getTime(), evening.getTime() + 3_600_000L, 3_600_000L, true, "h:mm a"));
        assertEquals("01/01/70", TimeUtils.format(TimeUtils.DEFAULT_FORMAT, new Date(0L)));
    }

    @Test
    public void appTimeRulesOnTop() {
        // a guide window spans half an hour from its start
        assertEquals("Window 9:30 - 10:00", new TimeWindow(34_200L).toString());
        // upcoming search hits must start more than five minutes from now
        SearchHitDetails hit = new SearchHitDetails();
        // A hit with no result is rejected rather than throwing.
        assertFalse(LegacyUpcomingSearchHitFilter.INSTANCE.invoke(hit));
        hit.result = new SearchHitDetails.Result();
        hit.result.program = new ProgramData();
        hit.result.program.start_time = TimeUtils.now() + 300L;
        // Exactly 300 seconds ahead is rejected, since the start must be strictly more than five
        // minutes away; 400 seconds passes.
        assertFalse(LegacyUpcomingSearchHitFilter.INSTANCE.invoke(hit));
        hit.result.program.start_time = TimeUtils.now() + 400L;
        assertTrue(LegacyUpcomingSearchHitFilter.INSTANCE.invoke(hit));
    }
}
