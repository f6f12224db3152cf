package com.symerex.client.auth.internal

import com.symerex.client.auth.AuthDependencies
import com.symerex.client.auth.IdmPlugin
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.ProfileInfoNotAvailable
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.rest.AuthManagerServiceApi
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.dto.SwitchProfileRequest
import com.symerex.platform.identity.dto.Token
import com.symerex.platform.identity.dto.TokensRequest
import io.reactivex.rxjava3.core.Observable
import java.io.IOException

/**
 * Carries out one token call for the [com.symerex.client.auth.AuthController]: a refresh with the
 * refresh token (or, after a network sign-in, through the identity plugin), a refresh for a new
 * external IP, or a profile switch. Each gives a [RefreshResult]; network failures are tried again
 * up to the configured number of attempts.
 */
class AccessTokenRefresher(
    private val restConnector: MobiRestConnector,
    private val authService: IdmPlugin,
    private val profileId: String?,
    private val isAdminProfile: Boolean,
    private val settings: AuthDependencies.RefreshSettings,
    private val config: AuthDependencies.RefreshConfig,
    private val authInfo: AuthenticationInfo?,
    private val now: Long
) {
    /** The current authentication, whose IDAM info and login source new tokens keep. */
    val credentials: AuthenticationInfo
        get() = authInfo ?: throw NoTokenToRefresh()

    private val api: AuthManagerServiceApi by lazy { restConnector.getNewService(AuthManagerServiceApi::class.java) }

    fun refresh(refreshToken: String?, ipBasedLogin: Boolean, keepCurrentTokenOnFailure: Boolean): RefreshResult {
        if (authInfo == null || refreshToken.isNullOrEmpty()) {
            return RefreshResult(NoTokenToRefresh(), null, null)
        }
        if (ipBasedLogin) {
            return try {
                authService.refreshAutoLoginToken(restConnector.httpClient, authInfo, authInfo.idmCredentialInfo?.billingId)
            } catch (e: Exception) {
                RefreshResult(e, null, null)
            }
        }
        val request = TokensRequest()
        request.setRefreshToken(refreshToken)
        request.setDeviceId(settings.deviceId)
        val result = call {
            api.getTokens(request, settings.vuid, settings.alternateVuid, settings.nai, settings.wapProfile, settings.userAgent, "")
        }
        // On a failure that keeps the current token, the current authentication stays as it was.
        return if (!result.isSuccessful && keepCurrentTokenOnFailure) RefreshResult(result.error, null, null) else result
    }

    /** New tokens for [profileId] after the device's external IP changed to [ip]. */
    fun refreshForIp(tokenStore: AuthDependencies.TokenStore, profileId: String, ip: String): RefreshResult {
        val accessToken = tokenStore.accessToken()
        if (authInfo == null || accessToken.isNullOrEmpty()) {
            return RefreshResult(NoTokenToRefresh(), null, null)
        }
        return call { api.handleNetworkChange(profileId, "Bearer $accessToken", ip) }
    }

    /** Tokens of [toProfileId], a profile of the same account as [fromProfileId]. */
    fun switchProfile(fromProfileId: String, toProfileId: String): RefreshResult {
        val accessToken = authInfo?.authTokenResponse?.accessToken
        if (accessToken.isNullOrEmpty()) {
            return RefreshResult(NoTokenToRefresh(), null, null)
        }
        if (profileId == null) {
            return RefreshResult(ProfileInfoNotAvailable(), null, null)
        }
        val request = SwitchProfileRequest()
        request.setAccessToken(accessToken)
        return call { api.switchProfile(fromProfileId, toProfileId, request) }
    }

    private fun call(tokens: () -> Observable<Token>): RefreshResult {
        return try {
            val token = Observable.defer { tokens() }
                .retry(maxOf(config.maxAttempts - 1, 0).toLong()) { it is IOException }
                .blockingFirst()
            TokenRefreshMapper<Token, RefreshResult>(this).apply(token)
        } catch (e: RuntimeException) {
            // blockingFirst wraps checked errors (I/O failures) in a RuntimeException.
            val cause = e.cause
            RefreshResult(if (cause is IOException || cause is InterruptedException) cause else e, null, null)
        }
    }
}
