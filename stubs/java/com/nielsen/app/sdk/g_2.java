// Stand-in for the Nielsen App SDK (com.nielsen.app.sdk, not served by Maven Central; the SDK ships
// shrunk, so its callers name its classes g_2, j_2 ...). g_2 is the SDK instance (AppSdk): the
// playback calls the app makes (play, loadMetadata, setPlayheadPosition) and its api fields.
package com.nielsen.app.sdk;

import android.util.Log;

import org.json.JSONObject;

public class g_2 {
    /** The API call listener, told of each call by name. */
    public w_2 n;
    /** The application API; null when the SDK failed to initialise or was killed. */
    public j_2 p;
    /** The resource the instance holds open until it is killed. */
    public J_2 q;

    /** Whether the SDK writes its own error log. */
    public static boolean b() {
        return Log.isLoggable("NielsenAPPSDK", Log.ERROR);
    }

    /** play: starts a content session with its channel metadata. */
    public void D(JSONObject channelInfo) {
        if (n != null) {
            n.a("play", String.valueOf(channelInfo));
        }
        if (p != null) {
            p.playing = true;
            p.d('I', "play %s", channelInfo);
        }
    }

    /** loadMetadata: the content's metadata for the session started by play. */
    public void w(JSONObject metadata) {
        if (n != null) {
            n.a("loadMetadata", String.valueOf(metadata));
        }
        if (p != null) {
            p.d('I', "loadMetadata %s", metadata);
        }
    }

    /** setPlayheadPosition, in seconds. */
    public void M(long position) {
        if (p != null) {
            p.playhead = position;
        }
    }
}
