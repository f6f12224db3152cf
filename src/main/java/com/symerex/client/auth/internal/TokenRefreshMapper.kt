/*
 * Maps a token to a RefreshResult by building AuthenticationInfo from it and the refresher's
 * credentials, returning that info with the current time when valid, otherwise NoTokenToRefresh.
 */
package com.symerex.client.auth.internal

import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token

class TokenRefreshMapper<T, R>(@JvmField val refresher: AccessTokenRefresher): Function2<Token, RefreshResult> {
    override fun apply(token: Token): RefreshResult {
        val info: AuthenticationInfo = AuthenticationInfo.CREATOR.create(
            token, refresher.credentials.idmCredentialInfo, refresher.credentials.loginSource)
        val refreshInstant: Long = TimeUtils.now()
        // Arguments run error, info, instant, so exactly one of error or info is non-null.
        return if (info.isValid)
            RefreshResult(null, info, refreshInstant)
        else
            RefreshResult(NoTokenToRefresh(), null, null)
    }
}
