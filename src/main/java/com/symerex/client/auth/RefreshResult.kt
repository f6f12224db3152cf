package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo

/**
 * The outcome of a token refresh: the error that stopped it, or the new authentication info and
 * the time (in milliseconds) it was obtained at.
 */
class RefreshResult(
    val error: Throwable?,
    val info: AuthenticationInfo?,
    val expiresAt: Long?
) {
    /** A refresh succeeded when it ended without an error and brought new info. */
    val isSuccessful: Boolean
        get() = error == null && info != null

    /** Whether the refresh left a token that can be used. */
    fun hasValidToken(): Boolean = isSuccessful && info!!.isValid
}
