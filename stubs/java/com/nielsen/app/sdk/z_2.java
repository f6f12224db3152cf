// Stand-in for the Nielsen App SDK's config dictionary (com.nielsen.app.sdk, not served by Maven Central).
package com.nielsen.app.sdk;

import java.util.HashMap;
import java.util.Map;

public class z_2 {
    public final Map<String, String> k = new HashMap<>();
    /** The application API that logs for it. */
    public j_2 a;

    /** The value of a key, or null. */
    public String d(String key) {
        return k.get(key);
    }

    /** A number value of a key, or the default. */
    public long c(long defaultValue, String key) {
        try {
            return Long.parseLong(k.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void n(String key, String value) {
        k.put(key, value);
    }

    /** Expands the {key} macros of a URL from the dictionary. */
    public String x(String url) {
        if (url == null) {
            return null;
        }
        String result = url;
        for (Map.Entry<String, String> entry : k.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }
}
