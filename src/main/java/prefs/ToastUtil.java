package prefs;

import com.hay.tv.platform.R;

import debug.DebugFlags;

/**
 * The tester's location overrides (tester app settings, read only while tester settings are on):
 * a flag or a value stored under the key a string resource names, null when nothing is stored.
 * {@link Config} reads the overrides of the location check itself.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    /** The flag stored under the key that keyId names, null when none is stored. */
    public static Boolean readFlag(int keyId) {
        String value = DebugFlags.readFlag(keyId);
        return value == null ? null : Boolean.valueOf(value);
    }

    /** The tester's flag under the key that keyId names (the same as {@link #readFlag}), null when none is stored. */
    public static Boolean getPreference(int keyId) {
        return readFlag(keyId);
    }

    /** The value stored under the key that keyId names, null when none is stored. */
    public static String readValue(int keyId) {
        return DebugFlags.readFlag(keyId);
    }

    /** The tester's overrides of the location check. */
    public static final class Config {
        private Config() {
        }

        /** Whether the tester bypasses the location check (null: not set). */
        public static Boolean flag() {
            return readFlag(R.string.pref_config_location_bypass);
        }

        /** Whether the tester overrides the device's location (null: not set). */
        public static Boolean override() {
            return readFlag(R.string.pref_config_location_override);
        }

        /** The zip code the tester gives as the device's location (null: not set). */
        public static String text() {
            return readValue(R.string.pref_config_location_zip);
        }
    }
}
