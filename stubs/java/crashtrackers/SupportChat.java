// Stand-in for the maker's customer-support chat SDK (not served by Maven Central): it keeps which
// parts of the chat were set up, so the start runs without the SDK.
package crashtrackers;

import android.content.Context;

public final class SupportChat {
    private static Context context;
    private static boolean inline;
    private static boolean toolbar;

    private SupportChat() {
    }

    public static void loadConfig(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void enableInline() {
        requireConfig();
        inline = true;
    }

    public static void attachToolbar() {
        requireConfig();
        toolbar = true;
    }

    private static void requireConfig() {
        if (context == null) {
            throw new IllegalStateException("SupportChat.loadConfig was not called");
        }
    }
}
