/*
 * Logs in with one password-grant request to the IDM authentication endpoint and wraps the
 * returned Token as AuthenticationInfo with no IDM credential info. login calls getAuthToken,
 * which turns error responses into AuthenticationException. Refresh always reports
 * NoTokenToRefresh and logout makes no call, so a session from this plugin cannot be renewed
 * through fetchAuthInfo.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.MobiRestUtility
import com.symerex.platform.identity.dto.Token
import okhttp3.OkHttpClient
import retrofit2.Response

class SinglePassAuthPlugin : MobiAuthPlugin {

  @Throws(AuthenticationException::class)
  override fun login(
    httpClient: OkHttpClient,
    username: String,
    password: String
  ): AuthenticationInfo {
    AppLogger.instance()
        .d(TAG, "Single pass login invoked")

    val response = getAuthToken(httpClient, username, password)

    // A response that passed getAuthToken's error check can still have a null body, which is
    // treated here as a failed login.
    val body = response.body() ?: throw AuthenticationException(response)

    // Null is passed as the IDM credential info because this flow obtains only the one token.
    return AuthenticationInfo.create(body, null, 0)
  }

  /**
   * Ignores both arguments and returns NoTokenToRefresh without any network call.
   */
  override fun fetchAuthInfo(
    httpClient: OkHttpClient,
    authenticationInfo: AuthenticationInfo?
  ): RefreshResult = RefreshResult(
    error = NoTokenToRefresh(),
    info = null,
    expiresAt = null
  )

  override fun logout(httpClient: OkHttpClient, authenticationInfo: AuthenticationInfo?) {
    // do nothing
  }

  override fun getIdmAuthService(httpClient: OkHttpClient): IdmAuthAPI {
    return super.getIdmAuthService(httpClient)
  }

  override fun renewMobiToken(
    httpClient: OkHttpClient,
    idmCredentialInfo: IdmCredentialInfo,
    billingId: String
  ): RefreshResult {
    return super.renewMobiToken(httpClient, idmCredentialInfo, billingId)
  }

  /**
   * Sends a password grant with a fixed scope and credential source, executing it synchronously on
   * the calling thread; error responses are logged and thrown as AuthenticationException,
   * otherwise the raw response is returned for login to unwrap.
   */
  @Throws(AuthenticationException::class)
  private fun getAuthToken(
    httpClient: OkHttpClient,
    usr: String,
    pwd: String
  ): Response<Token> {
    val postData = TokenRequestPostData().apply {
      grant_type = GRANT_TYPE_PASSWORD
      username = usr
      password = pwd
      scope = ROLE_VERIFIED_IDENTIFY
      ext_credential_source = OPERATOR_IDAM
    }
    val authService = getIdmAuthService(httpClient)
    AppLogger.instance().i(TAG, "getting auth token for userid and password")
    val response = authService.getAuthTokenFromIdmAuth("authentication", postData).execute()

    if (MobiRestUtility.isErrorResponse(response)) {
      AppLogger.instance().e(TAG, "loginWithUsernamePassword getAccessToken() Reason:" + response.message())
      AppLogger.instance().e(TAG, "loginWithUsernamePassword getAccessToken() Body :" + response.errorBody())
      throw AuthenticationException(response)
    }

    return response
  }

  companion object {
    private const val TAG = "SinglePassAuthPlugin"

    private const val GRANT_TYPE_PASSWORD = "password"

    private const val ROLE_VERIFIED_IDENTIFY = "role_verified_identity"

    private const val OPERATOR_IDAM = "operator_idam"
  }
}
