/*
 * Declares the Retrofit POST that reports a stream session action and returns the server's
 * StreamCounterResponse. The profile id, ref type and action fill path segments, and current_state
 * goes in the query. The counter request is the JSON body, while the Authorization, x-symerex-sid
 * and X-Forwarded-For headers are set from the arguments.
 */
package com.symerex.client.rest

import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.platform.core.dto.StreamCounterRequest
import com.symerex.platform.core.dto.StreamCounterResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Both overloads send the same request, and the second one only adds the x-app-options header. The
 * returned Observable is cold, so the POST is sent once for every subscription and not at all
 * without one. Any non-2xx reply arrives as an error.
 */
interface StreamManagerServiceApi
{
    /**
     * Returns a [StreamCounterResponse] for [profileId], [authHeader], [sid], [refType], [action], [currentState], [counterRequest], and [ip].
     */
    @Headers("Content-Type:application/json")
    @POST("core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.json")
    fun streamAction(@Path("profile_id") profileId: String,
                     @Header("Authorization") authHeader: String,
                     @Header("x-symerex-sid") sid: String,
                     @Path("ref_type") refType: String,
                     @Path("action") action: String,
                     @Query("current_state") currentState: String,
                     @Body counterRequest: StreamCounterRequest,
                     @Header("X-Forwarded-For") ip: String
    ): Observable2<StreamCounterResponse>

    /**
     * Returns a [StreamCounterResponse] for [profileId], [authHeader], [sid], [refType], [action], [currentState], [counterRequest], and [ip].
     */
    @Headers("Content-Type:application/json")
    @POST("core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.json")
    fun streamAction(@Header("x-app-options") carrierProductVersion: String,
                     @Path("profile_id") profileId: String,
                     @Header("Authorization") authHeader: String,
                     @Header("x-symerex-sid") sid: String,
                     @Path("ref_type") refType: String,
                     @Path("action") action: String,
                     @Query("current_state") currentState: String,
                     @Body counterRequest: StreamCounterRequest,
                     @Header("X-Forwarded-For") ip: String
    ): Observable2<StreamCounterResponse>
}
