/*
 * Logs in in three synchronous steps: a password grant to the IDAM OAuth endpoint, a user info
 * lookup with the IDAM access token to obtain the billing id, then an ext_assertion grant that
 * exchanges the IDAM access token for a Mobi token. The resulting AuthenticationInfo holds the
 * Mobi token together with IdmCredentialInfo built from the IDAM token by createIdmCredentialInfo.
 * fetchAuthInfo repeats the last two steps after renewing the IDAM token with its refresh token
 * and returns failures inside RefreshResult, while login and renewMobiToken throw
 * AuthenticationException. Every request goes through getIdmAuthService and blocks the calling
 * thread.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.google.gson.JsonSyntaxException
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.AuthErrors
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.ConnectState
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.connect.core.util.ErrorReporter
import com.symerex.client.connect.core.util.BuildInfo as OAuthConfig
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.util.TimeUtil
import com.symerex.platform.identity.dto.Token
import java.io.IOException
import java.util.UUID
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Response

/**
 * sharedPrefsManager supplies the stored email for refresh requests, and uniqueDeviceId is sent as
 * the native device id at login when it passes validation.
 */
class TwoPassAuthPlugin(
  private val sharedPrefsManager: SharedPrefsManager,
  private val uniqueDeviceId: String
) : MobiAuthPlugin {

  /**
   * Retrofit leaves body() null for unsuccessful responses, so a failed password grant or user
   * info call surfaces here as AuthenticationException through the null-body checks, since the
   * helper methods only log errors.
   */
  @Throws(AuthenticationException::class)
  override fun login(
    httpClient: OkHttpClient,
    username: String,
    password: String
  ): AuthenticationInfo? {
    AppLogger.instance().d(TAG, "two pass login invoked")
    val tokenResponse = getIdamAuthToken(httpClient, username, password)
    val token = tokenResponse.body() ?: throw AuthenticationException(tokenResponse)

    val userInfo = getUserInfo(httpClient, token.accessToken)
    val userData = userInfo.body() ?: throw AuthenticationException(userInfo)

    // An unsuccessful exchange throws, but a missing or invalid Mobi token comes back as a
    // RefreshResult with null info, so login can return null instead of throwing.
    val refreshResult = fetchMobiTokenUsingIdmAccessToken(
        httpClient, token, userData.billing_id)
    val info = refreshResult.info

    // The logger user id is set even when no usable token was obtained.
    AppLogger.instance().setUserId(userData.billing_id)

    val credentialInfo = info?.authTokenResponse
    AppLogger.instance().d(TAG, "loginWithUsernamePassword token received: ${credentialInfo != null}")

    return info
  }

  /*
   * Renews the IDAM token with its refresh token, then fetches the user info
   * and a new Mobi token with the renewed IDAM access token.
   *
   * Errors are returned inside the RefreshResult instead of being thrown.
   */
  override fun fetchAuthInfo(
    httpClient: OkHttpClient,
    authenticationInfo: AuthenticationInfo?
  ): RefreshResult {
    // Without stored authentication info or IDM credentials there is no refresh token, so
    // NoTokenToRefresh is returned before any request is made.
    authenticationInfo ?: return RefreshResult(
        error = NoTokenToRefresh(),
        info = null,
        expiresAt = null
    )

    val idmCredentialInfo = authenticationInfo.idmCredentialInfo
      ?: return RefreshResult(
          error = NoTokenToRefresh(),
          info = null,
          expiresAt = null
      )

    // Declared outside the try so the catch block can still return the renewed IDAM credentials
    // when a later step throws.
    var credentialInfo: IdmCredentialInfo? = null
    try {
      val postData = TokenRequestPostData().apply {
        grant_type = "refresh_token"
        oauth_client_id = OAuthConfig.getOauthClientId()
        oauth_client_secret = OAuthConfig.getOauthClientSecret()
        // The email comes from the stored preference and falls back to the given default when
        // absent.
        email = sharedPrefsManager.prefs.getString("logged_in_usern_id", "")
        refresh_token = idmCredentialInfo.refreshToken
      }
      val auth = getIdmAuthService(httpClient)

      AppLogger.instance().i(TAG, "renewing IDAM token with refresh token")
      val idmTokenResponse = auth.getRenewedOAuthToken("authentication", postData).execute()
      if (!idmTokenResponse.isSuccessful) {
        val errorResponse = AuthErrors.parse(idmTokenResponse)
        val statusCode = idmTokenResponse.code()
        val oauthErrorCode = errorResponse.errorCode
        // Checked in order: IDAM4011 wins regardless of status; a 5xx becomes
        // AuthModeChangedException only when isAuthModeChanged is true; a 400, 401 or 403 means
        // expired refresh tokens unless the code is IDAM4008 or IDAM4009; everything else is a
        // plain HttpException. For example, 401 with IDAM4009 yields HttpException, while 401 with
        // any other code yields RefreshTokensExpiredException.
        return when {
          oauthErrorCode.equals("IDAM4011", true) -> RefreshResult(
              error = AccountSuspendedException(statusCode, oauthErrorCode),
              info = null,
              expiresAt = null
          )
          statusCode >= 500 && isAuthModeChanged() -> RefreshResult(
              error = AuthModeChangedException(),
              info = null,
              expiresAt = null
          )
          !(oauthErrorCode.equals("IDAM4008", true) ||
              oauthErrorCode.equals("IDAM4009", true)) &&
              (statusCode == 400 ||
              statusCode == 401 ||
              statusCode == 403) -> RefreshResult(
              error = RefreshTokensExpiredException(),
              info = null,
              expiresAt = null
          )
          else -> RefreshResult(
              error = HttpException(idmTokenResponse),
              info = null,
              expiresAt = null
          )
        }
      }

      // A successful response whose body is null or whose access token is empty is still treated
      // as a failed refresh.
      val idmToken = idmTokenResponse.body().takeIf { !it?.accessToken.isNullOrEmpty() }
      if (idmToken == null) {
        val errorBody = idmTokenResponse.errorBody()?.string()
        AppLogger.instance().e(TAG, "could not refresh idam token : status code ${idmTokenResponse.code()} $errorBody")
        return RefreshResult(
            error = Throwable("empty response body"),
            info = null,
            expiresAt = null
        )
      }

      val timeNow = TimeUtil.now()
      // Built before the user info call, keeping the previous billing id, so the catch block has
      // the renewed IDAM token to return.
      credentialInfo = createIdmCredentialInfo(idmToken, timeNow, idmCredentialInfo.billingId)

      AppLogger.instance().i(TAG, "got idam token, getting user info")
      AppLogger.instance().d(TAG, "new idam token received")
      val userInfo = getUserInfo(httpClient, idmToken.accessToken)
      val userData = userInfo.body()
      // With the freshly renewed token, a 400, 401 or 403 from user info is also reported as
      // expired tokens; other failures or a null body give HttpException.
      if (!userInfo.isSuccessful || userData == null) {
        return if (userInfo.code() == 400 || userInfo.code() == 401 || userInfo.code() == 403) {
          RefreshResult(
              error = RefreshTokensExpiredException(),
              info = null,
              expiresAt = null
          )
        } else {
          RefreshResult(
            error = HttpException(userInfo),
            info = null,
            expiresAt = null
          )
        }
      }

      AppLogger.instance().i(TAG, "got user info, now getting mobi token")

      AppLogger.instance().setUserId(userData.billing_id)

      // Any exception from this call, including AuthenticationException on an unsuccessful
      // exchange, is caught below rather than propagated.
      return fetchMobiTokenUsingIdmAccessToken(httpClient, idmToken, userData.billing_id)
    } catch (t: Throwable) {
      val errorMessage = "Error while getting Mobi token through IDAM refresh token: $t"
      AppLogger.instance().e(TAG, errorMessage)
      ErrorReporter.report(TAG, "fetchAuthInfo", t)
      val refreshResult = RefreshResult(
          error = t,
          info = credentialInfo?.let {
            AuthenticationInfo.create(authenticationInfo.authTokenResponse, it, authenticationInfo.loginSource)
          },
          expiresAt = TimeUtil.now()
      )
      return refreshResult
    }
  }

  /**
   * Calls the IDAM logout endpoint with the stored IDAM access token as a bearer token and the
   * billing id; error responses are only logged, IOException and JsonSyntaxException are logged
   * and swallowed, and other exceptions propagate to the caller.
   */
  override fun logout(httpClient: OkHttpClient, authenticationInfo: AuthenticationInfo?) {
    try {
      val idmCredentialInfo = authenticationInfo?.idmCredentialInfo
      if (idmCredentialInfo == null) {
        AppLogger.instance().i(TAG, "logout: no idm creds")
        return
      }
      val idmAuth = getIdmAuthService(httpClient)

      val idmAccessToken = idmCredentialInfo.accessToken
      val id = idmCredentialInfo.billingId

      AppLogger.instance().i(TAG, "logout: calling idam logout api")
      val logoutResponse = idmAuth.logout("Bearer $idmAccessToken", id)?.execute()
      if (MobiRestUtility.isErrorResponse(logoutResponse)) {
        AppLogger.instance().e(TAG, "User logout - IDAM Service, Reason: " + logoutResponse?.message())
        AppLogger.instance().e(TAG, "User logout - IDAM Service, Body: " + logoutResponse?.errorBody())
      } else {
        AppLogger.instance().i(TAG, "idam logout call successful")
      }
    } catch (ex: IOException) {
      AppLogger.instance().e(TAG, "Error while logging out: " + ex.message)
    } catch (ex: JsonSyntaxException) {
      AppLogger.instance().e(TAG, "Error while logging out: " + ex.message)
    }
  }

  override fun getIdmAuthService(httpClient: OkHttpClient): IdmAuthAPI {
    return super.getIdmAuthService(httpClient)
  }

  /**
   * Exchanges an existing IDAM access token for a new Mobi token without renewing the IDAM token,
   * so the given IdmCredentialInfo is stored unchanged in the result. Unsuccessful responses
   * throw; a null body or an AuthenticationInfo that reports itself invalid gives
   * NoTokenToRefresh.
   */
  @Throws(AuthenticationException::class)
  override fun renewMobiToken(
    httpClient: OkHttpClient,
    idmCredentialInfo: IdmCredentialInfo,
    billingId: String
  ): RefreshResult {
    val auth = getIdmAuthService(httpClient)

    val postData = TokenRequestPostData().apply {
      grant_type = "ext_assertion"
      ext_assertion = idmCredentialInfo.accessToken
      ext_assertion_source = "idamservice"
      ext_credential = billingId
      scope = "role_verified_identity"
    }

    val response = auth.getAuthTokenFromIdmAuth("authentication", postData).execute()
    // Taken after the call returns and used as expiresAt on success.
    val timeNow = TimeUtil.now()

    if (!response.isSuccessful) {
      throw AuthenticationException(response)
    }

    val token = response.body()
    if (token != null) {
      val info = AuthenticationInfo.create(token, idmCredentialInfo, 0)
      return if (info.isValid) {
        RefreshResult(
            error = null,
            info = info,
            expiresAt = timeNow
        )
      } else {
        RefreshResult(
            error = NoTokenToRefresh(),
            info = null,
            expiresAt = null
        )
      }
    } else {
      AppLogger.instance().e(TAG, "fetching mobi token failed for some reason, returning no token")
      return RefreshResult(
          error = NoTokenToRefresh(),
          info = null,
          expiresAt = null
      )
    }
  }

  /**
   * Same exchange as renewMobiToken, but it builds fresh IdmCredentialInfo from the IDAM Token,
   * stamped with the time the Mobi response arrived; id may be null and is sent as ext_credential
   * as given.
   */
  @Throws(AuthenticationException::class)
  private fun fetchMobiTokenUsingIdmAccessToken(
      httpClient: OkHttpClient,
      idmTokenResponse: Token,
      id: String?
  ): RefreshResult {
    val authApi = getIdmAuthService(httpClient)

    val postData = TokenRequestPostData().apply {
      grant_type = "ext_assertion"
      ext_assertion = idmTokenResponse.accessToken
      ext_assertion_source = "idamservice"
      ext_credential = id
      scope = "role_verified_identity"
    }

    val response = authApi.getAuthTokenFromIdmAuth("authentication", postData).execute()
    val timeNow = TimeUtil.now()

    if (!response.isSuccessful) {
      throw AuthenticationException(response)
    } else {
      val token = response.body()
      if (token != null) {
        val idmCredentialInfo = createIdmCredentialInfo(idmTokenResponse, timeNow, id)
        val info = AuthenticationInfo.create(token, idmCredentialInfo, 0)
        return if (info.isValid) {
          RefreshResult(
              error = null,
              info = info,
              expiresAt = timeNow
          )
        } else {
          RefreshResult(
              error = NoTokenToRefresh(),
              info = null,
              expiresAt = null
          )
        }
      } else {
        AppLogger.instance().e(TAG, "fetching mobi token failed for some reason, returning no token")
        return RefreshResult(
            error = NoTokenToRefresh(),
            info = null,
            expiresAt = null
        )
      }
    }
  }

  /**
   * Returns the response even on error after logging it at debug level, leaving callers to detect
   * failure through a null body.
   */
  private fun getIdamAuthToken(
      httpClient: OkHttpClient,
      usr: String,
      pwd: String
  ): Response<Token> {
    val postData = TokenRequestPostData().apply {
      grant_type = "password"
      oauth_client_id = OAuthConfig.getOauthClientId()
      oauth_client_secret = OAuthConfig.getOauthClientSecret()
      email = usr
      password = pwd
      // uniqueDeviceId is used only when AccessibilityTextJoiner.isValid accepts it and it is
      // longer than two characters; otherwise a random UUID is sent, different on every login.
      native_device_id = if (AccessibilityTextJoiner.isValid(uniqueDeviceId) && uniqueDeviceId.length > 2) {
        uniqueDeviceId
      } else {
        UUID.randomUUID().toString()
      }
    }
    val authService = getIdmAuthService(httpClient)
    AppLogger.instance().i(TAG, "getting auth token for email and password")
    val response = authService.getOAuthToken(postData).execute()

    if (MobiRestUtility.isErrorResponse(response)) {
      AppLogger.instance().d(TAG, "loginWithUsernamePassword getAccessToken() Reason: ${response.message()}")
      AppLogger.instance().d(TAG, "loginWithUsernamePassword getAccessToken() Body: ${response.errorBody()}")
    }

    return response
  }

  /**
   * Like getIdamAuthToken, it only logs error responses and returns them; callers check
   * isSuccessful or the body.
   */
  private fun getUserInfo(httpClient: OkHttpClient, idmAccessToken: String): Response<IdmUserData> {
    val authService = getIdmAuthService(httpClient)
    val response = authService.getOAuthUserInfo(
        "authentication",
        idmAccessToken
    ).execute()
    if (MobiRestUtility.isErrorResponse(response)) {
      AppLogger.instance().d(TAG, "getUserInfo() Reason: ${response.message()}")
      AppLogger.instance().d(TAG, "getUserInfo() Body: ${response.errorBody()}")
    }
    return response
  }

  // Checks whether the auth mode has changed.
  private fun isAuthModeChanged(): Boolean =
      ChannelUtils.checkAuthMode(ConnectState.get())

  companion object {
    private const val TAG = "TwoPassAuthPlugin"

    // Records the IDAM access token, its lifetime, refresh token and billing id with the given
    // receive time; the source is always "idamservice", the same value sent as
    // ext_assertion_source in the Mobi token requests.
    private fun createIdmCredentialInfo(
        idmTokenResponse: Token,
        timeNow: Long,
        billingId: String?
    ): IdmCredentialInfo = IdmCredentialInfo(
        "idamservice",
        idmTokenResponse.accessToken,
        idmTokenResponse.expiresIn.toInt(),
        timeNow,
        billingId,
        idmTokenResponse.refreshToken,
        0
    )
  }
}
