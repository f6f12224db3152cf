package com.symerex.client.connect.core.epg;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.symerex.client.util.TimeUtils;

/**
 * The guide's time axis, in epoch seconds: the whole range starts at the half hour at or before
 * now and lasts {@code hours}; the visible window starts at {@code currentTime} and lasts
 * {@code visibleDuration}; {@code pixelsPerSecond} maps time onto the view's width.
 */
public class EpgTimeRange {

    /** Grid step of the guide: programs are laid out in half-hour slots. */
    public static final int SLOT_SECONDS = 1800;
    /** Width in time of the visible window. */
    public static final long VISIBLE_SECONDS = 7200L;
    public static final long SNAP_DELAY_MS = 150L;
    public static final long SNAP_DURATION_MS = 250L;

    public long startTime;
    public long currentTime;
    public final long totalDuration;
    public final long visibleDuration = VISIBLE_SECONDS;
    public int viewWidth;
    public float secondsPerPixel;
    public float pixelsPerSecond;

    /** Touch screens scroll by gesture and snap to slots; remotes move focus instead. */
    public final boolean gestureScrollEnabled;
    public final boolean snapEnabled;
    public final boolean vibrationEnabled;
    public final boolean clearHighlightOnScroll;

    public EpgTimeRange(Resources resources, int hours) {
        this.totalDuration = hours * 3600L;
        boolean touch = resources.getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
        this.gestureScrollEnabled = touch;
        this.snapEnabled = touch;
        this.vibrationEnabled = touch;
        this.clearHighlightOnScroll = touch;
        refresh();
    }

    /** Moves the range to start at the current half hour; the visible window goes back to its start. */
    public void refresh() {
        this.startTime = TimeUtils.roundToHalfHour(TimeUtils.now());
        this.currentTime = this.startTime;
    }

    /** Width in pixels of a span of seconds at the current scale. */
    public int toPixels(long seconds) {
        return Math.round(seconds * this.pixelsPerSecond);
    }

    public int toPixels(int seconds) {
        return toPixels((long) seconds);
    }

    public int timeToPixels(long seconds) {
        return toPixels(seconds);
    }

    public long getStart() {
        return this.currentTime;
    }

    public long getDuration() {
        return this.visibleDuration;
    }

    public long getWindowDuration() {
        return this.visibleDuration;
    }

    public long getDurationSec() {
        return this.visibleDuration;
    }

    public int getWindowWidth() {
        return this.viewWidth;
    }

    public int getWidthPx() {
        return this.viewWidth;
    }

    public long getCurrentTimeSec() {
        return this.currentTime;
    }

    public long getStartTimeSec() {
        return this.startTime;
    }

    public long getPeriodSec() {
        return this.totalDuration;
    }

    public int getSlotDurationSec() {
        return SLOT_SECONDS;
    }

    public long getSnapDelay() {
        return SNAP_DELAY_MS;
    }

    public long getSnapDuration() {
        return SNAP_DURATION_MS;
    }
}
