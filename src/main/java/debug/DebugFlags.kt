package debug

import tester.TesterSettings

/**
 * Debug flags a tester sets through the tester app: each is a value kept in [TesterSettings.store]
 * under a key, read only while tester settings are enabled.
 */
object DebugFlags {

    /**
     * The stored value under the key that string resource [keyId] names, or null when tester
     * settings are off or nothing is stored.
     */
    @JvmStatic
    fun readFlag(keyId: Int): String? =
        if (TesterSettings.enabled) read(TesterSettings.context.getString(keyId)) else null

    /** Whether the flag under string resource [keyId] is stored as "true". */
    @JvmStatic
    fun isFlagSet(keyId: Int): Boolean = readFlag(keyId).toBoolean()

    /** The tester's provider selection override (OTT provider list). */
    @JvmField
    val providerSelection = Flag("debug_provider_selection")

    private fun read(key: String): String? = TesterSettings.store.getString(key)

    /** The tester's autologin switch: when set, Fire TV signs in without the config check. */
    object FlagReader {
        private val autologin = Flag("debug_autologin")

        @JvmStatic
        fun isEnabled(): Boolean = autologin.isOverridden() && autologin.value()
    }

    /** One named flag: overridden when a tester stored a value for it. */
    class Flag(val key: String) {
        fun isOverridden(): Boolean = TesterSettings.enabled && read(key) != null

        fun value(): Boolean = isOverridden() && read(key).toBoolean()
    }
}
