package com.symerex.client.rest.data

/**
 * Body that adds a profile to the account: the new profile's name.
 */
data class AddProfilePostData(
    var profile_name: String = ""
)
