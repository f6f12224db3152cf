/*
 * Obtains and refreshes auto-login tokens from the identity service. autoLogin picks device-id or
 * IP-address login from ClientUtils and sends a blocking request through the IdmAuthAPI that
 * getIdmAuthService returns. It then wraps the token body in an AuthenticationInfo tagged with the
 * login source. refreshAutoLoginToken reads that stored source back to build refresh-grant post
 * data and turns the reply into a RefreshResult. Error replies and empty bodies end in
 * AuthenticationException on both paths, so callers must handle it.
 */
package com.symerex.client.connect.core.login.mobiidm

import android.os.Build
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import okhttp3.OkHttpClient
import retrofit2.Response

class AutoLoginAuthPlugin : MobiAuthPlugin {

    /**
     * Builds the device-auth id by passing the possibly remapped model, a colon and this device's
     * id to CoreHandler.concat3; the !! throws if AppManager.appContext is still null.
     */
    private fun createHsnAuthDeviceId(): String {
        val appModel = getManagedStbModel()
        return  CoreHandler.concat3(appModel, ":", DeviceUtils.getDeviceId(AppManager.appContext!!))
    }

    private fun createHsnTokenRefreshPostData(refreshToken: String): TokenRequestPostData {
        val postData = TokenRequestPostData()
        postData.refresh_token = refreshToken
        postData.grant_type = "refresh_token"
        postData.scope = "role_verified_identity"

        return postData
    }

    /**
     * Same refresh grant as the device-id variant, plus billingId as ext_credential; a null
     * billingId is passed through as it is.
     */
    private fun createIpTokenRefreshPostData(refreshToken: String, billingId: String?): TokenRequestPostData {
        val postData = TokenRequestPostData()
        postData.refresh_token = refreshToken
        postData.grant_type = "refresh_token"
        postData.ext_credential = billingId
        postData.scope = "role_verified_identity"

        return postData
    }

    /**
     * Runs the login request that matches loginSource. When MobiRestUtility flags the reply as an
     * error, it logs the message and error body and throws AuthenticationException, so callers
     * only get non-error replies back.
     */
    private fun getAuthTokenForAutoLogin(
        loginSource: AuthController.LoginSource,
        httpClient: OkHttpClient
    ): Response<Token> {

        val authApi = getIdmAuthService(httpClient)

        AppLogger.getInstance().debug(TAG, "getting mobi access token for Auto Login")

        // Only DeviceId takes the device-auth grant; every other source falls back to IP-address
        // login.
        val response: Response<Token> = if (loginSource === AuthController.LoginSource.DeviceId) {
            getAuthTokenForHSNAutoLogin(authApi)
        } else {
            getAuthTokenForIPAutoLogin(authApi)
        }

        if (MobiRestUtility.isErrorResponse(response)) {
            AppLogger.getInstance().error(TAG, "Failed to get access token for Auto Login Reason:" +  response.message())
            AppLogger.getInstance().error(TAG, "Failed to get access token for Auto Login Body :" +  response.errorBody())
            throw AuthenticationException(response)
        }

        return response;
    }

    private fun getAuthTokenForHSNAutoLogin(authAPI: IdmAuthAPI): Response<Token> {
        val postData = TokenRequestPostData()
        postData.let {
            it.device_id = createHsnAuthDeviceId()
            it.device_signature = ""
            it.grant_type = "device_auth"
            it.scope = "role_verified_identity"
        }

        // Retrofit's execute() blocks the calling thread, and a network failure surfaces as an
        // exception from it rather than as a response.
        return authAPI.getHSNAutoLoginToken("authentication", postData).execute()
    }

    private fun getAuthTokenForIPAutoLogin(authAPI: IdmAuthAPI): Response<Token> {
        // Unlike the device-auth request, IP-address login sends no post data, only the fixed path
        // argument.
        return authAPI.getIPAutoLoginToken("authentication").execute()
    }

    /**
     * Lowercases Build.MODEL and compares it with the three lowercased managed names, so the match
     * ignores case. For example, "Mobi-Sectv" becomes "mobi-sectv", matches and yields HSN_MODEL;
     * any other model is returned with its original case.
     */
    fun getManagedStbModel(): String {
        var model = Build.MODEL;
        val manufacturer = model.lowercase()

        // Managed set-top box models all authenticate with one common model name
        val isManaged =
            ((manufacturer == "MOBI-Buckeye".lowercase()) ||
                    (manufacturer == "MOBI-SECTV".lowercase()) ||
                    (manufacturer == "FRC1-SHENTEL".lowercase()));
        var managedModel = model;

        if (isManaged) {
            managedModel = HSN_MODEL;
        }

        return managedModel;
    }

    /**
     * Throws AuthenticationException both for error replies, via getAuthTokenForAutoLogin, and for
     * a non-error reply with a null body. The login source is stored as the enum ordinal, which
     * refreshAutoLoginToken later reads back as an Int.
     */
    fun autoLogin(httpClient: OkHttpClient): AuthenticationInfo {

        AppLogger.getInstance().info(TAG, "Auto login invoked")

        val loginSource = if (ClientUtils.isHsnAutologinEnabled()) AuthController.LoginSource.DeviceId else AuthController.LoginSource.IPAddress

        val response = getAuthTokenForAutoLogin(loginSource, httpClient)
        val token = response.body()
        if (token != null) {
            return AuthenticationInfo.CREATOR.create(token, null, loginSource.ordinal)
        } else {
            throw AuthenticationException(response)
        }
    }

    override fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI {
        return IdmAuthApiProvider.getIdmAuthApi(this, client);
    }

    @Throws(AuthenticationException::class)
    fun refreshAutoLoginToken(
        httpClient: OkHttpClient,
        previousAuthenticationInfo: AuthenticationInfo,
        billingId: String?
    ): RefreshResult {

        AppLogger.getInstance().info(TAG, "Auto Login Refresh flow invoked")

        val idmAuthApi = getIdmAuthService(httpClient)

        // A stored source of 1 gets IP refresh data with billingId, and 2 gets device-id refresh
        // data. Any other value sends a TokenRequestPostData with no fields set here.
        val tokenRequestPostData = when (previousAuthenticationInfo.loginSource) {
            // IP address login
            1 -> {
                createIpTokenRefreshPostData(
                    previousAuthenticationInfo.authTokenResponse.refreshToken,
                    billingId
                )
            }
            // device id login
            2 -> {
                createHsnTokenRefreshPostData(
                    previousAuthenticationInfo.authTokenResponse.refreshToken
                )
            }
            else -> {
                TokenRequestPostData()
            }
        }
        val response: Response<Token> = idmAuthApi.getAutoLoginRefreshToken("authentication", tokenRequestPostData).execute()
        // Taken after the blocking call returns, so it marks when the reply arrived rather than
        // when the request was sent.
        val refreshTime = TimeUtils.getCurrentTime()

        if (response.isSuccessful()) {
            val token = response.body()
            if (token != null) {
                val newAuthenticationInfo =
                    AuthenticationInfo.CREATOR.create(token, null,
                        previousAuthenticationInfo.loginSource)
                // A successful reply whose token fails isValid does not throw: it yields a
                // RefreshResult carrying NoTokenToRefresh, with no info and no time.
                return if (newAuthenticationInfo.isValid) {
                    RefreshResult(null, newAuthenticationInfo, refreshTime)
                } else {
                    RefreshResult(NoTokenToRefresh(), null, null)
                }
            } else {
                AppLogger.getInstance().error(TAG, "fetching autoLogin refresh token failed, returning no token")
                throw AuthenticationException(response)
            }
        } else {
            // failed to refresh
            throw AuthenticationException(response)
        }
    }

    /**
     * Passes this plugin to IdmAuthApiProvider.resetIdmAuthApi, the same argument that
     * getIdmAuthService passes to getIdmAuthApi.
     */
    override fun resetAuthApiInstance() {
        IdmAuthApiProvider.resetIdmAuthApi(this)
    }

    companion object {
        private const val TAG = "AutoLoginAuthPlugin"

        private const val HSN_MODEL = "FRC1-MOBI"
    }

}
