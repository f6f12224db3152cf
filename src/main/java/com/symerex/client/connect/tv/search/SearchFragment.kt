package com.symerex.client.connect.tv.search

import app.screens.PlaybackBaseFragment

/**
 * The TV search screen. A deep link's search (its query, or a recommendations path) arrives as
 * the screen's flow action; at most one search screen stands in the back stack.
 */
class SearchFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Search"
}
