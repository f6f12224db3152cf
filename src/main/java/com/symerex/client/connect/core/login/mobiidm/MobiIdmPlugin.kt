/*
 * Logs a user in through an external IDM service in three calls: a password grant returns an IDM
 * token pair, a user-info call with that access token returns a billing id, and an ext_assertion
 * grant exchanges the IDM access token for a Mobi token. The Mobi token is stored with the IDM
 * credentials in AuthenticationInfo. fetchAuthInfo renews the IDM token with its refresh token,
 * repeats the user-info and exchange steps, and maps IDM error codes to typed exceptions inside
 * RefreshResult. Every request uses the shared IdmAuthAPI and runs synchronously with execute().
 * The single-pass flag in preferences is compared with client config to detect a change of auth
 * mode.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.google.gson.JsonSyntaxException
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.HttpErrorParser
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.AuthPlugin
import com.symerex.client.auth.IdmPlugin
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.UserNotFoundException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.BuildInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.MiscUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import java.io.IOException
import java.net.HttpURLConnection
import java.util.UUID
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * The standard IDM authentication plugin.
 * This fetches a Mobi auth token using an IDM access token.
 */
class MobiIdmPlugin(
	private val uniqueDeviceId: String,
	private val sharedPrefsManager: AppPreferences = AppManager.dependencies.getAppPreferences(),
	private val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()
) : MobiAutoLoginIdmPlugin(), IdmPlugin, MobiAuthPlugin {

	companion object {
		private const val TAG: String = "MobiIdmPlugin"
		/**
		 * The credential source is fixed to idamservice and the last argument is always 0; callers
		 * pass the same clock reading they put in the RefreshResult, so the two timestamps match.
		 */
		private fun createIdmCredentialInfo(
			idmTokenPair: Token,
			time: Long,
			billingId: String?
		): IdmCredentialInfo {
			return IdmCredentialInfo(
				"idamservice",
				idmTokenPair.accessToken,
				idmTokenPair.expiresIn.toInt(),
				time,
				billingId,
				idmTokenPair.refreshToken,
				0
			)
		}
	}

	/**
	 * Both reset methods clear the IdmAuthAPI held by MobiAuthPlugin, so they affect every plugin
	 * that uses the provider, not only this one.
	 */
	override fun resetAuthApiInstance() {
		IdmAuthApiProvider.resetIdmAuthApi(this)
	}

	override fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI {
		return IdmAuthApiProvider.getIdmAuthApi(this, client)
	}

	override fun isExternalIdm(): Boolean {
		return true
	}

	@Throws(AuthenticationException::class)
	override fun login(client: OkHttpClient, username: String, password: String): AuthenticationInfo? {
		// If either credential is blank, no request is made and null is returned.
		if (StringUtils.hasText(username) && StringUtils.hasText(password)) {
			// The single-pass flag is cleared before any request, so it stays false even when
			// login fails; isAuthModeChanged later compares it with client config.
			sharedPrefsManager.setSinglePass(false)
			AppLogger.getInstance().info(TAG, "two pass login invoked")
			// getIdamAuthToken only logs HTTP errors, so an error response shows up here as a null
			// body and becomes an AuthenticationException.
			val idmTokenPair: Response<Token> = getIdamAuthToken(client, username, password)
			val tokenPair: Token? = idmTokenPair.body()
			if (null != tokenPair) {
				// If user info has no body, the exception is still built from the token response,
				// not from the user-info response.
				val userInfo: IdmUserData? = getUserInfo(
					client,
					tokenPair.accessToken
				).body()
				if (null != userInfo) {
					// This throws AuthenticationException on a non-2xx exchange; an empty or
					// invalid Mobi token gives NoTokenToRefresh with null info, so login then
					// returns null.
					val returnCode: RefreshResult = fetchMobiTokenUsingIdmAccessToken(
						client,
						tokenPair,
						userInfo.billing_id
					)
					// The billing id reaches the logger only after the exchange returns; a thrown
					// exchange skips this.
					AppLogger.setBillingId(userInfo.billing_id)
					val newInfo = returnCode.info
					val t: Token? = newInfo?.authTokenResponse
					// Only whether the tokens are present is logged, not their values.
					AppLogger.getInstance().info(
						TAG, "loginWithUsernamePassword token.access_token present:"
								+ (t?.accessToken != null)
								+ ", token.refresh_token present:"
								+ (t?.refreshToken != null)
					)
					return returnCode.info
				} else {
					throw AuthenticationException(idmTokenPair)
				}
			} else {
				throw AuthenticationException(idmTokenPair)
			}
		}
		return null
	}

	override fun logout(client: OkHttpClient, info: AuthenticationInfo?) {
		// Logout is best effort: IOException and JsonSyntaxException are logged and swallowed, and
		// other exceptions propagate to the caller.
		try {
			val idmCredentialInfo: IdmCredentialInfo? = info?.idmCredentialInfo
			if (null != idmCredentialInfo) {
				val idmAuthService = IdmAuthApiProvider.getIdmAuthApi(this, client)
				val accessToken = idmCredentialInfo.accessToken
				val billingId = idmCredentialInfo.billingId
				AppLogger.getInstance().debug(TAG, "logout: calling idam logout api")
				val call: Call<Void>? = idmAuthService.logout("Bearer $accessToken", billingId)
				val response = call?.execute()
				if (MobiRestUtility.isErrorResponse(response)) {
					AppLogger.getInstance().warn(TAG, "User logout - IDAM Service, Reason: " + response?.message())
					AppLogger.getInstance().warn(TAG, "User logout - IDAM Service, Body: " + response?.errorBody())
				} else {
					AppLogger.getInstance().debug(TAG, "idam logout call successful")
				}
			} else {
				AppLogger.getInstance().debug(TAG, "logout: no idm creds")
			}
		} catch (e: IOException) {
			AppLogger.getInstance().warn(TAG, "Error while logging out: " + e.message)
		} catch (e: JsonSyntaxException) {
			AppLogger.getInstance().warn(TAG, "Error while logging out: " + e.message)
		}
	}

	/**
	 * Fetches the new authentication info.
	 */
	override fun fetchAuthInfo(client: OkHttpClient, oldAuthInfo: AuthenticationInfo?): RefreshResult {

		// The mode check runs first, so no request is sent while the stored flag and client config
		// disagree.
		if (isAuthModeChanged()) {
			AppLogger.getInstance().warn(TAG, "Detected Change in Authentication Mode")
			return RefreshResult(AuthModeChangedException(), null, null)
		}

		// Without stored IDM credentials there is nothing to renew, and the method falls through
		// to NoTokenToRefresh at the end.
		if (null != oldAuthInfo && null != oldAuthInfo.idmCredentialInfo) {
			var idmCredentialInfo: IdmCredentialInfo? = null
			var idmTokenPair: Token? = null
			var error: Throwable? = null
			try {
				val refreshTokenPostData = TokenRequestPostData()
				refreshTokenPostData.grant_type = "refresh_token"
				refreshTokenPostData.oauth_client_id = BuildInfo.getOauthClientId()
				refreshTokenPostData.oauth_client_secret = BuildInfo.getOauthClientSecret()
				// The email comes from preferences and is an empty string when nothing is stored.
				refreshTokenPostData.email = sharedPrefsManager.preferences.getString(
					"logged_in_usern_id", ""
				)
				refreshTokenPostData.refresh_token = oldAuthInfo.idmCredentialInfo!!.refreshToken

				val idmAuthAPI: IdmAuthAPI = IdmAuthApiProvider.getIdmAuthApi(this, client)
				AppLogger.getInstance().debug(TAG, "renewing IDAM token with postData $refreshTokenPostData")

				val idmRenewalAccessTokenResponse: Response<Token> = idmAuthAPI.getRenewedOAuthToken(
					"authentication",
					refreshTokenPostData
				).execute()
				if (idmRenewalAccessTokenResponse.isSuccessful) {
					val tokenResp: Token? = idmRenewalAccessTokenResponse.body()
					// A successful response whose body is null or has an empty access token counts
					// as a failure and returns an "empty response body" error.
					idmTokenPair = if (tokenResp?.accessToken.isNullOrEmpty()) null else tokenResp
					if (null != idmTokenPair) {
						val now: Long = TimeUtils.now()
						// The renewed credentials keep the billing id of the old ones.
						idmCredentialInfo = createIdmCredentialInfo(
							idmTokenPair, now,
							oldAuthInfo.idmCredentialInfo!!.billingId
						)
					} else {
						val errMessage = idmRenewalAccessTokenResponse.errorBody()?.string()
						AppLogger.getInstance().warn(
							TAG, "could not refresh idam token : status code "
									+ idmRenewalAccessTokenResponse.code() + " " + errMessage
						)
						return RefreshResult(Throwable("empty response body"), null, null)
					}
				} else {
					// Checks run in order: IDAM4011 means suspended whatever the status; a 5xx
					// while config supports single pass means mode changed; 400, 401 or 403
					// without IDAM4008 or IDAM4009 means the refresh tokens expired; IDAM4012
					// means the user was not found only if nothing earlier matched. For example, a
					// 401 with IDAM4012 yields RefreshTokensExpiredException, and a 401 with
					// IDAM4008 falls through to a plain HttpException.
					val errorResponse = HttpErrorParser.parse(HttpException(idmRenewalAccessTokenResponse))
					val statusCode: Int = idmRenewalAccessTokenResponse.code()
					if (errorResponse.errorCode.equals("IDAM4011", true)) {
						return RefreshResult(AccountSuspendedException(statusCode, errorResponse.errorCode), null, null)
					} else if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && isSinglePassAuthMode) {
						return RefreshResult(AuthModeChangedException(), null, null)
					} else if (!errorResponse.errorCode.equals("IDAM4008", true) &&
						!errorResponse.errorCode.equals("IDAM4009", true) &&
						(statusCode == HttpURLConnection.HTTP_BAD_REQUEST ||
								statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
								statusCode == HttpURLConnection.HTTP_FORBIDDEN)
					) {
						return RefreshResult(RefreshTokensExpiredException(), null, null)
					} else if (errorResponse.errorCode.equals("IDAM4012", true)) {
						return RefreshResult(UserNotFoundException(), null, null)
					}
					return RefreshResult(HttpException(idmRenewalAccessTokenResponse), null, null)
				}
			} catch (e: Throwable) {
				error = e
			}

			// The second phase runs only after a successful renewal, so idmTokenPair and
			// idmCredentialInfo are set here.
			if (null == error) {
				try {
					AppLogger.getInstance().debug(TAG, "got idam token, getting user info")
					AppLogger.getInstance().info(TAG, "got new idam token")
					val userInfo: Response<IdmUserData> = getUserInfo(client,
						idmTokenPair!!.accessToken
					)
					val userInfoData = userInfo.body()
					if (userInfo.isSuccessful && null != userInfoData) {
						AppLogger.getInstance().debug(TAG, "got user info, now getting mobi token")
						AppLogger.setBillingId(userInfoData.billing_id)
						// A thrown AuthenticationException from the exchange is caught below and
						// reported with the renewed IDM credentials.
						return fetchMobiTokenUsingIdmAccessToken(
							client, idmTokenPair,
							userInfoData.billing_id
						)
					} else if (userInfo.code() == HttpURLConnection.HTTP_BAD_REQUEST
						|| userInfo.code() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| userInfo.code() == HttpURLConnection.HTTP_FORBIDDEN
					) {
						return RefreshResult(RefreshTokensExpiredException(), null, null)
					}
					return RefreshResult(
						HttpException(userInfo),
						null,
						null
					)
				} catch (e: Throwable) {
					error = e
				}

			}

			// error is non-null here, because each path that reaches this point went through one
			// of the two catch blocks.
			AppLogger.getInstance().warn(
				TAG,
				"Error while getting Mobi token through IDAM refresh token: "
						+ error!!.message
			)
			MiscUtils.logCallError(TAG, "fetchAuthInfo", error)
			val time: Long = TimeUtils.now()
			// If renewal succeeded but a later step threw, the new IDM credentials are returned
			// with the old Mobi token and login source, so the caller can keep them along with the
			// error.
			return if (null != idmCredentialInfo) {
				val newInfo: AuthenticationInfo = AuthenticationInfo.create(
					oldAuthInfo.authTokenResponse,
					idmCredentialInfo,
					oldAuthInfo.loginSource
				)
				RefreshResult(error, newInfo, time)
			} else {
				RefreshResult(error, null, time)
			}
		}

		return RefreshResult(NoTokenToRefresh(), null, null)
	}

	/**
	 * This is evaluated from clientConfig on each read, so config changes take effect without
	 * rebuilding the plugin.
	 */
	private val isSinglePassAuthMode: Boolean
		private get() = ClientUtils.isSinglePassAuthSupported(clientConfig)

	/**
	 * This gets a new Mobi auth token using the IDM access token.
	 */
	@Throws(AuthenticationException::class)
	private fun fetchMobiTokenUsingIdmAccessToken(
		client: OkHttpClient,
		idmTokenPair: Token,
		billingId: String
	): RefreshResult {
		// The ext_assertion grant sends the IDM access token as the assertion and the billing id
		// as the credential, with scope role_verified_identity.
		val idmAuthService = IdmAuthApiProvider.getIdmAuthApi(this, client)
		val postData = TokenRequestPostData()
		postData.grant_type = "ext_assertion"
		postData.ext_assertion = idmTokenPair.accessToken
		postData.ext_assertion_source = "idamservice"
		postData.ext_credential = billingId
		postData.scope = "role_verified_identity"
		val response: Response<Token> = idmAuthService.getAuthTokenFromIdmAuth("authentication", postData).execute()
		val now: Long = TimeUtils.now()
		// A non-2xx response throws, whereas a 2xx with no body or an invalid token returns
		// NoTokenToRefresh.
		if (!response.isSuccessful) {
			throw AuthenticationException(response)
		} else {
			val token: Token? = response.body()
			if (null != token) {
				// The new IDM credentials and the RefreshResult share the timestamp now, and the
				// login source is set to 0.
				val idmCredentialInfo: IdmCredentialInfo = createIdmCredentialInfo(idmTokenPair, now, billingId)
				val authInfo: AuthenticationInfo = AuthenticationInfo.create(
					token, idmCredentialInfo,
					0
				)
				return if (authInfo.isValid) {
					RefreshResult(
						null,
						authInfo,
						now
					)
				} else {
					RefreshResult(NoTokenToRefresh(), null, null)
				}
			} else {
				AppLogger.getInstance().warn(TAG, "fetching mobi token failed for some reason, returning no token")
				return RefreshResult(NoTokenToRefresh(), null, null)
			}
		}
	}

	/**
	 * Returns true when the stored flag (false if absent) differs from current config. For
	 * example, after a two-pass login the flag is false, and if config now supports single pass
	 * the result is true.
	 */
	override fun isAuthModeChanged(): Boolean {
		return sharedPrefsManager.preferences.getBoolean(
			"SinglePass", false
		) != isSinglePassAuthMode
	}

	private fun getIdamAuthToken(
		client: OkHttpClient,
		email: String?,
		password: String?
	): Response<Token> {
		val tokenRequestPostData = TokenRequestPostData()
		tokenRequestPostData.grant_type = "password"
		tokenRequestPostData.oauth_client_id = BuildInfo.getOauthClientId()
		tokenRequestPostData.oauth_client_secret = BuildInfo.getOauthClientSecret()
		tokenRequestPostData.email = email
		tokenRequestPostData.password = password
		// The stored device id is used only if it has text and more than two characters; otherwise
		// a new random UUID is generated on each call.
		val nativeDeviceId =
			if (StringUtils.hasText(uniqueDeviceId) && uniqueDeviceId.length > 2) uniqueDeviceId else UUID.randomUUID()
				.toString()
		tokenRequestPostData.native_device_id = nativeDeviceId
		val idmAuthService = IdmAuthApiProvider.getIdmAuthApi(this, client)
		AppLogger.getInstance().debug(TAG, "getting auth token for email and password")
		val response: Response<Token> = idmAuthService.getOAuthToken(tokenRequestPostData).execute()
		// Errors are only logged; the caller inspects the returned response.
		if (MobiRestUtility.isErrorResponse(response)) {
			AppLogger.getInstance().info(
				TAG,
				"loginWithUsernamePassword getAccessToken() Reason: " + response.message()
			)
			AppLogger.getInstance().info(
				TAG,
				"loginWithUsernamePassword getAccessToken() Body: " + response.errorBody()
			)
		}
		return response
	}

	private fun getUserInfo(
		client: OkHttpClient,
		accessToken: String?
	)
			: Response<IdmUserData> {
		// The access token is passed unchanged, and error responses are logged and returned, not
		// thrown.
		val idmAuthService = IdmAuthApiProvider.getIdmAuthApi(this, client)
		val response: Response<IdmUserData> = idmAuthService
			.getOAuthUserInfo("authentication", accessToken).execute()
		if (MobiRestUtility.isErrorResponse(response)) {
			AppLogger.getInstance().info(TAG, "getUserInfo() Reason: " + response.message())
			AppLogger.getInstance().info(TAG, "getUserInfo() Body: " + response.errorBody())
		}
		return response
	}

	@Throws(AuthenticationException::class)
	override fun renewMobiTokensUsingIDAMInfo(
		client: OkHttpClient, idmCredentialInfo: IdmCredentialInfo,
		billingId: String?
	): RefreshResult? {
		// This performs the same exchange as fetchMobiTokenUsingIdmAccessToken, but it stores the
		// caller's IDM credentials unchanged instead of building new ones, and billingId may be
		// null.
		val idmAuthService = IdmAuthApiProvider.getIdmAuthApi(this, client)
		val postData = TokenRequestPostData()
		postData.grant_type = "ext_assertion"
		postData.ext_assertion = idmCredentialInfo.accessToken
		postData.ext_assertion_source = "idamservice"
		postData.ext_credential = billingId
		postData.scope = "role_verified_identity"
		val response: Response<Token> = idmAuthService.getAuthTokenFromIdmAuth("authentication", postData).execute()
		val now: Long = TimeUtils.now()
		// A non-2xx response throws; a missing or invalid token gives NoTokenToRefresh.
		if (!response.isSuccessful) {
			throw AuthenticationException(response)
		} else {
			val token: Token? = response.body()
			if (null != token) {
				val authInfo: AuthenticationInfo = AuthenticationInfo.create(
					token, idmCredentialInfo,
					0
				)
				return if (authInfo.isValid) {
					RefreshResult(
						null,
						authInfo,
						now
					)
				} else {
					RefreshResult(NoTokenToRefresh(), null, null)
				}
			} else {
				AppLogger.getInstance().warn(TAG, "fetching mobi token failed for some reason, returning no token")
				return RefreshResult(NoTokenToRefresh(), null, null)
			}
		}
	}

	override fun resetAuthAPI() {
		IdmAuthApiProvider.resetIdmAuthApi(this)
	}
}
