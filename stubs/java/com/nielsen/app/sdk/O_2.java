// Stand-in for the Nielsen App SDK's utilities (com.nielsen.app.sdk, not served by Maven Central).
package com.nielsen.app.sdk;

public class O_2 {
    /** The device's Nielsen id. */
    public String nielsenId = "";

    /** getNielsenId. */
    public String D() {
        return nielsenId;
    }

    /** A config flag: "true"/"false" in any case, else the default. */
    public static boolean s(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        return value.equalsIgnoreCase("false") ? false : defaultValue;
    }

    /** Now, in seconds. */
    public static long S() {
        return System.currentTimeMillis() / 1000L;
    }
}
