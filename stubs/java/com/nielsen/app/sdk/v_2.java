// Stand-in for the Nielsen App SDK's ping uploader (com.nielsen.app.sdk, not served by Maven Central).
package com.nielsen.app.sdk;

import java.util.ArrayList;
import java.util.List;

public class v_2 {
    /** The queued requests' URLs. */
    public final List<String> queued = new ArrayList<>();

    /** Queues a request (kind, session, product, time in seconds, URL, method, Nielsen id). */
    public void f(int kind, int session, int product, long timeSeconds, String url, String method, String nielsenId) {
        queued.add(url);
    }
}
