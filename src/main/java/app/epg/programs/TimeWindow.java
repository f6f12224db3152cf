/*
 * Holds one guide time slot: a start in epoch seconds and a fixed duration of 1800 seconds (30
 * minutes). toString prints the span; for example, a 10:00 start prints "Window 10:00 - 10:30".
 */
package app.epg.programs;

import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public final class TimeWindow {
    public String title;
    public final ArrayList programs = new ArrayList<>();
    public final long start;
    public final int duration;

    public TimeWindow(long startTime) {
        this.start = startTime;
        this.duration = 1800;
    }

    @Override
    public final String toString() {
        long start = this.start;
        String timeFormat = TimeUtils.timeFormat;
        return "Window " + TimeUtils.format("h:mm", new Date(start * 1000)) + " - " + TimeUtils.format("h:mm", new Date((start + duration) * 1000));
    }
}
