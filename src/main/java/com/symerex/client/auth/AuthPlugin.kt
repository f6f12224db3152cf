package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import okhttp3.OkHttpClient

/**
 * Signs users in and out against an identity service and renews their tokens.
 */
interface AuthPlugin {
    /** Whether the users sign in at an external identity service (two-pass sign-in). */
    fun isExternalIdm(): Boolean

    /** Whether the operator's sign-in mode changed since the tokens were obtained. */
    fun isAuthModeChanged(): Boolean

    fun login(client: OkHttpClient, username: String, password: String): AuthenticationInfo?

    fun logout(client: OkHttpClient, info: AuthenticationInfo?)

    /** New tokens for the signed-in user, from the identity service. */
    fun fetchAuthInfo(client: OkHttpClient, oldAuthInfo: AuthenticationInfo?): RefreshResult?

    /** New tokens obtained with the IDAM credentials of a two-pass sign-in. */
    fun renewMobiTokensUsingIDAMInfo(client: OkHttpClient, idmCredentialInfo: IdmCredentialInfo, billingId: String?): RefreshResult?

    /** Drops the cached identity service API, so the next call builds it anew. */
    fun resetAuthAPI()
}
