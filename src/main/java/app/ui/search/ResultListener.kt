package app.ui.search

/**
 * Told when the stored recent searches of the active profile change (a query added, or the list
 * cleared), with the list to show, newest first.
 */
interface ResultListener {

    /** The recent-searches list that shows the queries. */
    val host: RecentManager

    fun onRecentSearches(searches: List<String>)
}
