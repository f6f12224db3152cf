package com.symerex.client.rest.data

/**
 * Body that adds items to the recents of a profile.
 */
data class RecentsPostData(
    var recentlist_items: List<RecentsListItem> = emptyList()
)
