/*
 * Declares the Retrofit endpoint that performs a stream action on a profile's stream session, in a
 * plain form and a form with a leading x-app-options header. A StreamCounterRequest goes out as
 * the JSON body and the reply is parsed into a StreamCounterResponse.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.StreamCounterRequest;
import com.symerex.platform.core.dto.StreamCounterResponse;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface StreamManagerServiceApi {


    /**
    * Perform stream action on existing session.
    */
    @POST("core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<StreamCounterResponse> streamAction(
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid, @Path("ref_type") String refType,
        @Path("action") String action, @Query("current_state") String currentState, @Body StreamCounterRequest streamCounterRequest,
        @Header("X-Forwarded-For") String xForwardedFor
    );

    /**
     * As in the form above, refType and action pick the operation through the URL, with action
     * becoming the file name before .json; currentState is a query value left out when null, and
     * X-Forwarded-For comes from the caller rather than being set here.
     */
    @POST("core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.json")
    @Headers({
        "Content-Type:application/json"
    })
    Observable<StreamCounterResponse> streamAction(
        @Header("x-app-options") String xAppOptions,
        @Path("profile_id") String profileId,
        @Header("Authorization") String authorization,@Header("x-symerex-sid") String sid, @Path("ref_type") String refType,
        @Path("action") String action, @Query("current_state") String currentState, @Body StreamCounterRequest streamCounterRequest,
        @Header("X-Forwarded-For") String xForwardedFor
    );
}
