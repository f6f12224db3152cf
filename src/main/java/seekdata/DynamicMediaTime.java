package seekdata;

import app.thumbnails.ThumbnailEntry;

/**
 * One frame on a visual seek model's timeline: a thumbnail entry (position and file name) whose
 * position is also its media time in seconds. MobiVisualSeek keeps them in mediaTimes, which is
 * the same list as its thumbnails, so both versions of the seek code read one timeline.
 */
public class DynamicMediaTime extends ThumbnailEntry {

    /** The frame's media time in seconds (from the start for vod, server time otherwise). */
    public final long time;

    public DynamicMediaTime(int position, String fileName) {
        super(position, fileName);
        this.time = position;
    }
}
