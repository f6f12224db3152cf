// Stand-in for the Omniture (Adobe) measurement SDK's factory registration (not served by Maven
// Central): it keeps the registration, so the start runs without the SDK.
package crashtrackers;

import android.content.Context;

public final class Measurement {
    private static Context context;

    private Measurement() {
    }

    public static void register(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
