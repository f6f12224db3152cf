package settings

import tester.TesterSettings

/**
 * The values that the tester app ("lmao") leaves for this app, read from the tester settings file
 * through [TesterSettings.context].
 */
class SettingsStore {
    fun getString(key: String): String? =
        TesterSettings.context.getSharedPreferences(FILE, android.content.Context.MODE_PRIVATE).getString(key, null)

    companion object {
        private const val FILE = "tester_settings"
    }
}
