/*
 * Declares the Retrofit v5 session endpoints: fetching the profile of the current session and
 * checking an IP address for a profile, each in a plain form and a form with a leading
 * x-app-options header. getCurrentProfile maps its reply to Profile, while verifyIPAddress returns
 * an untyped Object.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.Profile;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SessionServiceApi {


    /**
    * Returns the profile for the users currently logged in
    */
    @GET("core/v5/session/{carrierproductversion}/current/profile.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Profile> getCurrentProfile(
        @Header("Authorization") String authorization,
        @Query("access_token") String accessToken);


    /**
     * Credentials can travel two ways, as the Authorization header and as the access_token query
     * value; a null in either is left out of the request.
     */
    @GET("core/v5/session/{carrierproductversion}/current/profile.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Profile> getCurrentProfile(
        @Header("x-app-options") String xAppOptions,
        @Header("Authorization") String authorization,
        @Query("access_token") String accessToken);

    /**
    * Verifies the given IP address for the profile.
    */
    @GET("core/v5/session/{carrierproductversion}/{profile_id}/{ip_address}/verify.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> verifyIPAddress(
        @Path("profile_id") String profileId, @Path("ip_address") String ipAddress,
        @Header("X-Forwarded-For") String xForwardedFor);


    /**
     * The address is passed twice, as a path segment that Retrofit URL-encodes and as a separate
     * X-Forwarded-For header, and the two are independent arguments; this call sends no
     * Authorization header.
     */
    @GET("core/v5/session/{carrierproductversion}/{profile_id}/{ip_address}/verify.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<Object> verifyIPAddress(
        @Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId, @Path("ip_address") String ipAddress,
        @Header("X-Forwarded-For") String xForwardedFor);

}
