/*
 * Sends the media code's warnings to Android's log under the caller's tag.
 */
package app.media;

import android.util.Log;

/**
 * The media code's log.
 */
public final class MediaLog {
    /**
     * Private, so this static-only holder is never instantiated.
     */
    private MediaLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
