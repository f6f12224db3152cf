// Stand-in for the maker's BugLai crash tracker and monitor SDK (not served by Maven Central): it
// keeps what the app sets up, so the start runs without the SDK.
package crashtrackers;

import android.content.Context;

public final class BugLaiTracker {
    private static Context context;
    private static boolean monitoring;

    private BugLaiTracker() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The monitor starts only after init. */
    public static void startMonitor() {
        if (context == null) {
            throw new IllegalStateException("BugLaiTracker.init was not called");
        }
        monitoring = true;
    }
}
