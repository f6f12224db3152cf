/*
 * Exposes the crash controller through a lookup in the app handle's component container.
 */
package app.crash.init;

import app.crash.core.AppHandle;
import app.crash.session.CrashController;

public final class CrashlyticsHolder {
    public final CrashController controller;

    public CrashlyticsHolder(CrashController controller) {
        this.controller = controller;
    }

    /**
     * Checks that the app handle is initialized, then returns the registered holder; when none is
     * registered it throws NullPointerException instead of returning null.
     */
    public static CrashlyticsHolder getInstance() {
        AppHandle instance = AppHandle.getInstance();
        instance.checkInitialized();
        CrashlyticsHolder crashlyticsHolder = (CrashlyticsHolder) instance.container.get(CrashlyticsHolder.class);
        if (crashlyticsHolder != null) {
            return crashlyticsHolder;
        }
        throw new NullPointerException("FirebaseCrashlytics component is not present.");
    }
}
