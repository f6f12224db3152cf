package history

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences

/**
 * The queries the active profile searched for, newest first, kept in the app's preferences per profile
 * (core.search.SearchModel adds each query it runs). A query asked again moves to the front (case ignored);
 * at most [MAX_QUERIES] are kept. [onChanged] is told after each change.
 */
class SearchHistory(
    private val profileManager: ProfileManager,
    private val preferences: AppPreferences,
    private val onChanged: Runnable?
) {
    /** The active profile's queries, newest first. */
    val queries: List<String>
        get() = preferences.getPrefs().getString(key(), null)
            ?.split(SEPARATOR)?.filter { it.isNotEmpty() } ?: emptyList()

    /** Adds [query] (trimmed; a blank one is not kept) at the front of the active profile's history. */
    fun addQuery(query: String) {
        val text = query.trim()
        if (text.isEmpty()) return
        val kept = listOf(text) + queries.filterNot { it.equals(text, ignoreCase = true) }
        preferences.getPrefs().edit().putString(key(), kept.take(MAX_QUERIES).joinToString(SEPARATOR)).apply()
        onChanged?.run()
    }

    private fun key(): String = KEY_PREFIX + profileManager.activeProfileId

    companion object {
        const val MAX_QUERIES = 10
        private const val KEY_PREFIX = "search_history_"
        private const val SEPARATOR = "\n"
    }
}
