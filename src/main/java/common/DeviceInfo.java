package common;

import android.os.Build;

/**
 * The device's platform level: SDK_INT is the Android SDK version it runs
 * (app.dispatch4.DispatchAdapter's decoder ranking reads it).
 */
public final class DeviceInfo {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
