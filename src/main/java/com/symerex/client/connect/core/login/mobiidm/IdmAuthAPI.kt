package com.symerex.client.connect.core.login.mobiidm

import com.symerex.platform.identity.dto.Token
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The identity (IDM/OAuth2) service as the IDM plugins call it. Every grant (password, refresh_token,
 * ext_assertion, device_auth) is a post of [TokenRequestPostData] to the token endpoint; the plugins'
 * first argument ("authentication") travels in the app-options header, as in AuthManagerServiceApi.
 */
interface IdmAuthAPI {

    /** Password grant: the user's email (or user name) and password. */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getOAuthToken(@Body postData: TokenRequestPostData): Call<Token>

    /** Refresh-token grant of the IDM tokens. */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getRenewedOAuthToken(@Header("x-app-options") appOptions: String, @Body postData: TokenRequestPostData): Call<Token>

    /** ext_assertion grant: an IDM access token exchanged for the platform's tokens. */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getAuthTokenFromIdmAuth(@Header("x-app-options") appOptions: String, @Body postData: TokenRequestPostData): Call<Token>

    /** device_auth grant of the set-top box (HSN) automatic sign-in. */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getHSNAutoLoginToken(@Header("x-app-options") appOptions: String, @Body postData: TokenRequestPostData): Call<Token>

    /** Automatic sign-in by the network (IP address) the request comes from. */
    @GET("identity/v5/oauth2/{carrierproductversion}/ip/tokens.json")
    fun getIPAutoLoginToken(@Header("x-app-options") appOptions: String): Call<Token>

    /** Refresh-token grant of an automatic sign-in. */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getAutoLoginRefreshToken(@Header("x-app-options") appOptions: String, @Body postData: TokenRequestPostData): Call<Token>

    /** The signed-in user's data (billing id) for an IDM access token. */
    @GET("identity/v5/oauth2/{carrierproductversion}/userinfo.json")
    fun getOAuthUserInfo(@Header("x-app-options") appOptions: String, @Query("access_token") accessToken: String?): Call<IdmUserData>

    /** Ends the IDM session of a bearer token. */
    @POST("identity/v5/oauth2/{carrierproductversion}/logout.json")
    fun logout(@Header("Authorization") authorization: String, @Query("billing_id") billingId: String?): Call<Void>
}
