package com.symerex.client.connect.tv.search

import app.screens.PlaybackBaseFragment

/**
 * The TV search screen. A deep link's search (its query, or a recommendations path) arrives as
 * the screen's flow action; at most one search screen stands in the back stack.
 */
class SearchFragment : PlaybackBaseFragment() {

    /** The query the screen opened with (argument [ARG_QUERY]); null for an empty search. */
    val query: String?
        get() = arguments?.getString(ARG_QUERY)

    override fun getTitle(): String = "Search"

    companion object {
        const val ARG_QUERY = "query"
    }
}
