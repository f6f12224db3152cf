package prefs

import debug.DebugFlags

/** The tester's debug switches (tester app settings), read by the key their string resource names. */
object DebugPreferences {
    /** Whether the tester set the switch under [keyId]; false while tester settings are off. */
    @JvmStatic
    fun getBoolean(keyId: Int): Boolean = DebugFlags.isFlagSet(keyId)
}
