// Stand-in for the maker's user-experience (UEX/UEG) analytics SDK (not served by Maven Central):
// it keeps its configuration state, so the start runs without the SDK.
package crashtrackers;

import android.content.Context;

public final class UserExperience {
    private static Context context;
    private static boolean started;

    private UserExperience() {
    }

    public static void loadConfig(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Starts only once its configuration is loaded. */
    public static void start() {
        if (context == null) {
            throw new IllegalStateException("UserExperience.loadConfig was not called");
        }
        started = true;
    }
}
