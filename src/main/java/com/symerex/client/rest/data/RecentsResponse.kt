package com.symerex.client.rest.data

/**
 * The recents of a profile, as the prefs service lists them.
 */
data class RecentsResponse(
    var recentlist_items: List<RecentsListItem> = emptyList()
)
