package app.media;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The media policy of the player (the "media_policy" settings object, see
 * app.media3.MediaPolicyLoader): buffer limits, bandwidth adaptation, codec constraints and the
 * preferred video MIME types. A session hands it to its player as its data source.
 */
public final class MediaConfig {

    /** Shift applied to video timestamps, in milliseconds, for every player of the app. */
    public static long adjustVideoTimestampMs;

    public boolean bandwidthAdaptation;
    public boolean useBaselineOnly;
    /** True on the Amazon AFTB device, whose decoder needs the narrower settings. */
    public boolean aftbDevice;

    /** Buffer limits in milliseconds, -1 while not set. */
    public int minBufferMs = -1;
    public int maxBufferMs = -1;

    public String constraints;
    public String bandwidthAdaptionConfig;
    /** Dropped frames after which the player steps down, -1 while not set. */
    public int frameDropThreshold = -1;
    public final List<String> videoMimeTypePreferences = new ArrayList<>();

    /** "min,max" in milliseconds; a single value sets both. */
    public void setMediaBufferLimits(String limits) {
        String[] parts = limits.split(",");
        minBufferMs = Integer.parseInt(parts[0].trim());
        maxBufferMs = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : minBufferMs;
    }

    public void setConstraints(String constraints) {
        this.constraints = constraints;
    }

    public static void parseAdjustVideoTimestampMs(String value) {
        adjustVideoTimestampMs = Long.parseLong(value.trim());
    }

    public void setBandwidthAdaptionConfig(String config) {
        this.bandwidthAdaptionConfig = config;
    }

    public void setFrameDropThreshold(String threshold) {
        this.frameDropThreshold = Integer.parseInt(threshold.trim());
    }

    public void setVideoMimeTypePreferences(JSONArray mimeTypes) {
        videoMimeTypePreferences.clear();
        for (int i = 0; i < mimeTypes.length(); i++) {
            videoMimeTypePreferences.add(mimeTypes.optString(i));
        }
    }
}
