package app.ui.search

/**
 * The recent-searches list of the TV search screen. Its adapter holds the queries shown, newest
 * first; the search header reads it to know whether there are recents to show.
 */
class RecentManager {
    val listAdapter = RecentSearchesAdapter()

    /** Where the active profile's recent searches are stored; the search screen sets it. */
    lateinit var storage: RecentSearchStore

    /** Clears the stored recent searches. */
    fun interface RecentSearchStore {
        fun clear()
    }
}
