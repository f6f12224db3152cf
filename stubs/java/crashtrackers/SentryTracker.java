// Stand-in for the Sentry crash-tracking SDK as the maker's build wires it (not served by Maven
// Central in that form): it keeps what the app sets up, so the start runs without the SDK.
package crashtrackers;

import android.content.Context;

public final class SentryTracker {
    private static Context context;
    private static Thread.UncaughtExceptionHandler capturedHandler;

    private SentryTracker() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The handler whose crashes the tracker would report; needs init first. */
    public static void captureUncaught(Thread.UncaughtExceptionHandler handler) {
        if (context == null) {
            throw new IllegalStateException("SentryTracker.init was not called");
        }
        capturedHandler = handler;
    }
}
