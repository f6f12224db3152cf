/*
 * Exposes auto-login through the AutoLoginPlugin interface by forwarding login and token refresh,
 * with unchanged arguments, to the AutoLoginAuthPlugin each instance creates. The class is open,
 * so subclasses may override either call, and exceptions from the delegate propagate unchanged.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.AutoLoginPlugin
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import okhttp3.OkHttpClient

open class MobiAutoLoginIdmPlugin : AutoLoginPlugin {

    private val autoLoginAuthPlugin = AutoLoginAuthPlugin()

    override fun autoLogin(client: OkHttpClient): AuthenticationInfo {
        return autoLoginAuthPlugin.autoLogin(client)
    }


    @Throws(AuthenticationException::class)
    override fun refreshAutoLoginToken(
        client: OkHttpClient,
        previousAuthenticationInfo: AuthenticationInfo,
        billingId: String?
    ): RefreshResult {
        return autoLoginAuthPlugin.refreshAutoLoginToken(
            client,
            previousAuthenticationInfo,
            billingId
        )
    }
}
