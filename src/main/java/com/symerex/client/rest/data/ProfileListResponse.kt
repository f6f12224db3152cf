package com.symerex.client.rest.data

/**
 * The profiles of the account, with how many are registered, allowed and still free.
 */
data class ProfileListResponse(
    var profiles: List<Profile> = emptyList(),
    var profile_stat: ProfileStat = ProfileStat()
) {
    data class ProfileStat(
        var registered: Int = 0,
        var max: Int = 0,
        var remaining: Int = 0
    )
}
