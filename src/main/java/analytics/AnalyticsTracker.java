package analytics;

import app.guide.AppUtils;

/** The graph's analytics binding: screen views are tracked as the app's screens log them. */
public final class AnalyticsTracker {
    public static void trackScreen(String screenName) {
        AppUtils.logScreenView(screenName);
    }
}
