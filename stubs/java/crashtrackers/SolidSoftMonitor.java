// Stand-in for the maker's SolidSoft performance monitor SDK (not served by Maven Central): it
// keeps that the monitor was started, so the start runs without the SDK.
package crashtrackers;

import android.content.Context;

public final class SolidSoftMonitor {
    private static Context context;

    private SolidSoftMonitor() {
    }

    public static void start(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
