package com.symerex.client.connect.core.epg;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What the guide shows: the channel ids of the visible rows and the visible time window
 * (epoch seconds). Two viewports are equal when they show the same channels over the same window.
 */
public final class ViewportInfo {
    public final ArrayList<String> channelIds;
    public final long startTime;
    public final long duration;

    public ViewportInfo(List<String> channelIds, long startTime, long duration) {
        this.channelIds = new ArrayList<>(channelIds);
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ViewportInfo)) return false;
        ViewportInfo that = (ViewportInfo) other;
        return startTime == that.startTime && duration == that.duration && channelIds.equals(that.channelIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channelIds, startTime, duration);
    }

    @Override
    public String toString() {
        return "ViewportInfo(" + channelIds + ", " + startTime + ", " + duration + ")";
    }
}
