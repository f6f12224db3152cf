package com.symerex.client.rest.data

/**
 * One VID (video operator) the user can pick: the name shown for it and its status, which is "live"
 * when it can be chosen. The picked one is kept as JSON in the app preferences.
 */
data class Vid(
    var display_name: String? = null,
    var vid_status: String? = null
)
