package storage

import android.content.SharedPreferences

/**
 * Text values kept by key in shared preferences, e.g. whether the OTT sign-up screen was already
 * shown to an account.
 */
class KeyValueStore(private val preferences: SharedPreferences) {

    /** The stored text, or null when nothing was stored under the key. */
    fun get(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /** The stored text under [key] (the same as [get]); null when there is none. */
    fun getString(key: String): String? = get(key)
}
