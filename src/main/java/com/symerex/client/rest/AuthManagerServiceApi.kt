package com.symerex.client.rest

import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.platform.identity.dto.AuthorizationCodeRequest
import com.symerex.platform.identity.dto.SwitchProfileRequest
import com.symerex.platform.identity.dto.Token
import com.symerex.platform.identity.dto.TokensRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Interface used to query the authentication endpoint.
 */
interface AuthManagerServiceApi {

    /**
     * Returns a new OAuth2 [Token] given [request].
     */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getTokens(@Body request: TokensRequest,
                  @Header("x-symerex-vuid") vuid: String,
                  @Header("x-symerex-alternate-vuid") alternativeVuid: String,
                  @Header("x-symerex-nai") nai: String,
                  @Header("x-wap-profile") wapProfile: String,
                  @Header("user-agent") userAgent: String,
                  @Header("X-Forwarded-For") forwardedFor: String
    ): Observable2<Token>

    /**
     * Returns a new OAuth2 [Token] given [request].
     */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/tokens.json")
    fun getTokens(@Header("x-app-options") appOptions: String,
                  @Body request: TokensRequest,
                  @Header("x-symerex-vuid") vuid: String,
                  @Header("x-symerex-alternate-vuid") alternativeVuid: String,
                  @Header("x-symerex-nai") nai: String,
                  @Header("x-wap-profile") wapProfile: String,
                  @Header("user-agent") userAgent: String,
                  @Header("X-Forwarded-For") forwardedFor: String
    ): Observable2<Token>

    /**
     * Requests an authorization code given [request].
     */
    @POST("identity/v5/oauth2/{carrierproductversion}/authorization_code.json")
    @Headers("Content-Type:application/json")
    fun getAuthorizationCode(
            @Query("fromProfileId") switchProfile: String,
            @Body request: AuthorizationCodeRequest
    ): Observable2<Any>

    /**
     * Requests an authorization code given [request].
     */
    @POST("identity/v5/oauth2/{carrierproductversion}/authorization_code.json")
    @Headers("Content-Type:application/json")
    fun getAuthorizationCode(
            @Header("x-app-options") appOptions: String,
            @Query("fromProfileId") switchProfile: String,
            @Body request: AuthorizationCodeRequest
    ): Observable2<Any>

    /**
     * Request a switch from [fromProfileId] to [toProfileId]. Returns a [Token].
     */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/switch/{fromProfileId}/{toProfileId}/tokens.json")
    fun switchProfile(
            @Path("fromProfileId") fromProfileId: String,
            @Path("toProfileId") toProfileId: String,
            @Body request: SwitchProfileRequest
    ): Observable2<Token>

    /**
     * Request a switch from [fromProfileId] to [toProfileId]. Returns a [Token].
     */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/switch/{fromProfileId}/{toProfileId}/tokens.json")
    fun switchProfile(
            @Header("x-app-options") appOptions: String,
            @Path("fromProfileId") fromProfileId: String,
            @Path("toProfileId") toProfileId: String,
            @Body request: SwitchProfileRequest
    ): Observable2<Token>

    /**
     * Validates the account PIN for [profileId] given [request]. Returns a [Token].
     */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/{profileId}/account/pin/validate/tokens.json")
    fun validatePin(@Path("profileId") profileId: String,
                    @Header("Authorization") authHeader: String,
                    @Body request: TokensRequest): Observable2<Token>

    /**
     * Validates the account PIN for [profileId] given [request]. Returns a [Token].
     */
    @Headers("Content-Type:application/json")
    @POST("identity/v5/oauth2/{carrierproductversion}/{profileId}/account/pin/validate/tokens.json")
    fun validatePin(@Header("x-app-options") appOptions: String,
                    @Path("profileId") profileId: String,
                    @Header("Authorization") authHeader: String,
                    @Body request: TokensRequest): Observable2<Token>

    /**
     * Handle network change using [profileId] and [authHeader], returning a new [Token].
     */
    @GET("identity/v5/oauth2/{carrierproductversion}/{profileId}/network_change/tokens.json")
    @Headers("Content-Type:application/json")
    fun handleNetworkChange(@Path("profileId") profileId: String,
                            @Header("Authorization") authHeader: String,
                            @Header("X-Forwarded-For") ip:String): Observable2<Token>

    /**
     * Handle network change using [profileId] and [authHeader], returning a new [Token].
     */
    @GET("identity/v5/oauth2/{carrierproductversion}/{profileId}/network_change/tokens.json")
    @Headers("Content-Type:application/json")
    fun handleNetworkChange(@Header("x-app-options") carrierProductVersion: String,
                            @Path("profileId") profileId: String,
                            @Header("Authorization") authHeader: String,
                            @Header("X-Forwarded-For") ip:String): Observable2<Token>
}
