/*
 * Pairs a profile id with the Throwable that ProfileViewModel publishes.
 */
package com.symerex.client.connect.core.profile

data class ProfileSwitchError(
    val profileId: String,
    val error: Throwable
)
