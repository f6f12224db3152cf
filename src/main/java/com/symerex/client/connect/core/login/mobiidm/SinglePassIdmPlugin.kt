/*
 * Logs in with a single password-grant request to the authentication endpoint, using scope
 * role_verified_identity and credential source operator_idam, and stores the returned token with
 * no IDM credentials. Refresh and renewal always return NoTokenToRefresh, logout does nothing, and
 * isAuthModeChanged is always false. The IdmAuthAPI it uses is the shared instance from
 * IdmAuthApiProvider.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.AuthPlugin
import com.symerex.client.auth.IdmPlugin
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.MobiRestUtility
import com.symerex.platform.identity.dto.Token
import okhttp3.OkHttpClient
import retrofit2.Response

/**
 * IDM authentication plugin for single pass mode.
 * This logs in with a user name and password and has no token refresh or logout.
 */
class SinglePassIdmPlugin : MobiAutoLoginIdmPlugin(), IdmPlugin, MobiAuthPlugin {

	companion object {
		private const val TAG: String = "SinglePassIdmPlugin"
		private const val ROLE_VERIFIED_IDENTIFY: String = "role_verified_identity"
		private const val OPERATOR_IDAM: String = "operator_idam"
		private const val GRANT_TYPE_PASSWORD: String = "password"
	}

	override fun resetAuthApiInstance() {
		IdmAuthApiProvider.resetIdmAuthApi(this)
	}

	override fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI {
		return IdmAuthApiProvider.getIdmAuthApi(this, client)
	}

	override fun isExternalIdm(): Boolean {
		return false
	}

	override fun isAuthModeChanged(): Boolean {
		return false
	}

	@Throws(AuthenticationException::class)
	override fun login(httpClient: OkHttpClient, username: String, password: String): AuthenticationInfo? {
		AppLogger.getInstance().info(TAG, "Single pass login invoked")
		// The single-pass flag is set before the request, so it stays true even when login fails.
		AppManager.dependencies.getAppPreferences().setSinglePass(true)
		// getAuthToken already throws on error responses, so a null body here only comes from a
		// successful response that has no body.
		val idmTokenPair: Response<Token> = getAuthToken(httpClient, username, password)
		val tokenPair: Token? = idmTokenPair.body()
		if (null != tokenPair) {
			// No IDM credentials are stored and the login source is set to 0, so there is nothing
			// for the refresh methods to use.
			return AuthenticationInfo.create(
				tokenPair, null,
				0
			)
		} else {
			throw AuthenticationException(idmTokenPair)
		}
	}

	@Throws(AuthenticationException::class)
	private fun getAuthToken(
		client: OkHttpClient,
		email: String,
		password: String,
	): Response<Token> {
		// The user is sent as username rather than email, and no client id, secret or device id is
		// included, unlike the password grant in MobiIdmPlugin.
		val tokenRequestPostData = TokenRequestPostData()
		tokenRequestPostData.grant_type = GRANT_TYPE_PASSWORD
		tokenRequestPostData.username = email
		tokenRequestPostData.password = password
		tokenRequestPostData.scope = ROLE_VERIFIED_IDENTIFY
		tokenRequestPostData.ext_credential_source = OPERATOR_IDAM
		val idmAuthService = IdmAuthApiProvider.getIdmAuthApi(this, client)
		AppLogger.getInstance().debug(TAG, "getting auth token for userid and password")
		// This is the same endpoint the two-pass plugin uses for its ext_assertion exchange, here
		// called with a password grant.
		val response = idmAuthService.getAuthTokenFromIdmAuth("authentication", tokenRequestPostData).execute()
		// When MobiRestUtility reports an error, the reason and body are logged and an
		// AuthenticationException built from the response is thrown.
		if (MobiRestUtility.isErrorResponse(response)) {
			AppLogger.getInstance().warn(
				TAG,
				"loginWithUsernamePassword getAccessToken() Reason:${response.message()}",)
			AppLogger.getInstance().warn(TAG, "loginWithUsernamePassword getAccessToken() Body :${response.errorBody()}")
			throw AuthenticationException(response)
		}
		return response
	}

	override fun logout(httpClient: OkHttpClient, authenticationInfo: AuthenticationInfo?) {
		// Nothing to log out from in single pass auth mode
	}

	/**
	 * Always returns NoTokenToRefresh, whatever oldAuthInfo holds.
	 */
	override fun fetchAuthInfo(httpClient: OkHttpClient, oldAuthInfo: AuthenticationInfo?): RefreshResult? {
		// Token refresh is not available for single pass auth mode
		return RefreshResult(NoTokenToRefresh(), null, null)
	}

	override fun renewMobiTokensUsingIDAMInfo(
		client: OkHttpClient, idmCredentialInfo: IdmCredentialInfo, billingId: String?
	): RefreshResult? {
		// Token refresh is not available for single pass auth mode
		return RefreshResult(NoTokenToRefresh(), null, null)
	}

	/**
	 * Clears the IdmAuthAPI instance that both plugin classes share.
	 */
	override fun resetAuthAPI() {
		IdmAuthApiProvider.resetIdmAuthApi(this)
	}
}
