// Stand-in for the Countly analytics SDK (ly.count.android:sdk, not served by the Maven registry
// here): it keeps the session starts and stops and the events the app reports, sending nothing.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Countly {
    private static final Countly INSTANCE = new Countly();

    private Context context;
    private int activityCount;
    private final List<String> events = new ArrayList<>();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    /**
     * Countly's own init refuses an invalid server URL or an empty app key; this stub ignores both
     * arguments and keeps only the application context.
     */
    public synchronized Countly init(Context context, String serverUrl, String appKey) {
        this.context = context.getApplicationContext();
        return this;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }

    public synchronized void onStart(Activity activity) {
        if (!isInitialized()) {
            throw new IllegalStateException("init must be called before onStart");
        }
        activityCount++;
    }

    public synchronized void onStop() {
        if (!isInitialized()) {
            throw new IllegalStateException("init must be called before onStop");
        }
        if (activityCount == 0) {
            throw new IllegalStateException("must call onStart before onStop");
        }
        activityCount--;
    }

    public synchronized void recordEvent(String key) {
        if (!isInitialized()) {
            throw new IllegalStateException("Countly.sharedInstance().init must be called before recordEvent");
        }
        events.add(key);
    }
}
