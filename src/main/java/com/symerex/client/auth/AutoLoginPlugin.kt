package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import okhttp3.OkHttpClient

/**
 * Signs a device in without user credentials (by device id or network) and refreshes those tokens.
 */
interface AutoLoginPlugin {
    fun autoLogin(client: OkHttpClient): AuthenticationInfo?

    fun refreshAutoLoginToken(client: OkHttpClient, previousAuthenticationInfo: AuthenticationInfo, billingId: String?): RefreshResult
}
