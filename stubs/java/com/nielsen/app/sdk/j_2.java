// Stand-in for the Nielsen App SDK's application API (com.nielsen.app.sdk, not served by Maven Central):
// the session state behind stop, end and sendID3, and the SDK's log.
package com.nielsen.app.sdk;

import android.util.Log;
import android.util.Pair;

public class j_2 {
    public O_2 m;
    public a_2 n;
    public v_2 o;
    /** The opt-out page; empty until the SDK's config names one. */
    public String optOutUrl = "";
    boolean playing;
    long playhead;

    /** Logs at a level ('D', 'I', 'W', 'E'). */
    public void d(char level, String format, Object... args) {
        String message = String.format(format, args);
        if (level == 'E') {
            Log.e("NielsenAPPSDK", message);
        } else if (level == 'W') {
            Log.w("NielsenAPPSDK", message);
        } else {
            Log.d("NielsenAPPSDK", message);
        }
    }

    /** Logs an error with its code. */
    public void e(int code, char level, String message) {
        d(level, "(%d) %s", code, message);
    }

    /** Logs an exception. */
    public void f(Exception error, char level, String format, Object... args) {
        d(level, format, args);
        Log.d("NielsenAPPSDK", "exception", error);
    }

    /** userOptOutURLString. */
    public String r() {
        return optOutUrl;
    }

    /** stop: (accepted, instance killed); only a playing session stops. */
    public Pair<Boolean, Boolean> p() {
        boolean accepted = playing;
        playing = false;
        return new Pair<>(accepted, false);
    }

    /** end: ends a playing session. */
    public boolean q() {
        boolean ended = playing;
        playing = false;
        playhead = 0L;
        return ended;
    }

    /** sendID3: accepted while a session plays. */
    public boolean l(String id3) {
        return playing;
    }
}
