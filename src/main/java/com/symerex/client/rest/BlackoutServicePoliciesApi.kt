/*
 * Declares the Retrofit calls for blackout policies: point lookups by call sign, lookups over a
 * start–end range by call sign or by content provider, and removal of a policy by id. Every
 * operation has two overloads, and the second one also sends an x-app-options header taken from
 * its first argument. Path, query and result type are otherwise the same in both. The calls return
 * RxJava types, so no request is made until the result is subscribed to.
 */
package com.symerex.client.rest

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable as Observable2
import com.symerex.platform.core.dto.RangeBlackoutPolicy
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Interface used to query the blackout policies endpoint.
 */
interface BlackoutServicePoliciesApi {

    /**
     * Retrieve the blackout policies for [callSign], [timestamp], [zip], and [deviceType].
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}.json")
    @Headers("Content-Type:application/json")
    fun getBlackoutPolicies(@Path("call_sign") callSign: String,
                            @Query("timestamp") timestamp: String,
                            @Query("zip") zip: String,
                            @Query("device_type") deviceType: String): Observable2<List<Any>>

    /**
     * Retrieve the blackout policies for [callSign], [timestamp], [zip], and [deviceType].
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}.json")
    @Headers("Content-Type:application/json")
    fun getBlackoutPolicies(@Header("x-app-options") carrierProductVersion: String,
                            @Path("call_sign") callSign: String,
                            @Query("timestamp") timestamp: String,
                            @Query("zip") zip: String,
                            @Query("device_type") deviceType: String): Observable2<List<Any>>

    /**
     * Range lookup by call sign. The start and end strings go into the query unchanged, so their
     * format is whatever the server expects. The result is typed as RangeBlackoutPolicy, unlike
     * the untyped list returned by the point lookup.
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}/range.json")
    @Headers("Content-Type:application/json")
    fun getBlackoutPoliciesForRange(@Path("call_sign") callSign: String,
                                    @Query("start") start: String,
                                    @Query("end") end: String,
                                    @Query("zip") zip: String,
                                    @Query("device_type") deviceType: String): Observable2<List<RangeBlackoutPolicy>>

    /**
     * Sends the same request as the overload above, plus the x-app-options header carrying
     * carrierProductVersion.
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}/range.json")
    @Headers("Content-Type:application/json")
    fun getBlackoutPoliciesForRange(@Header("x-app-options") carrierProductVersion: String,
                                    @Path("call_sign") callSign: String,
                                    @Query("start") start: String,
                                    @Query("end") end: String,
                                    @Query("zip") zip: String,
                                    @Query("device_type") deviceType: String): Observable2<List<RangeBlackoutPolicy>>

    /**
     * Removal is a PUT with no body, keyed by the channel in the path and the policy id in the _id
     * query value. The id is typed Any, and Retrofit's default conversion writes it with
     * toString(). The Completable completes with no value on success.
     */
    @Headers("Content-Type:application/json")
    @PUT("core/v5.2/blackout/policies/{channel}/remove.json")
    fun removeBlackoutPolicy(@Path("channel") channel: String,
                             @Query("_id") id: Any): Completable

    /**
     * Sends the same removal as above with the x-app-options header added.
     */
    @Headers("Content-Type:application/json")
    @PUT("core/v5.2/blackout/policies/{channel}/remove.json")
    fun removeBlackoutPolicy(@Header("x-app-options") carrierProductVersion: String,
                             @Path("channel") channel: String,
                             @Query("_id") id: Any): Completable

    /**
     * Range lookup by content provider instead of call sign. This path has no
     * carrierproductversion segment, and network and distAreaCallSign narrow the result as query
     * values. Unlike the call-sign range, the items come back untyped.
     */
    @GET("core/v5.2/blackout/policies/{contentProvider}/range.json")
    @Headers("Content-Type:application/json")
    fun getBlackoutPoliciesForContentProvider(@Path("contentProvider") contentProvider: String,
                                              @Query("network") network: String,
                                              @Query("distAreaCallSign") distAreaCallSign: String,
                                              @Query("start") start: String,
                                              @Query("end") end: String,
                                              @Query("zip") zip: String): Observable2<List<Any>>

    /**
     * Header variant of the content-provider range lookup.
     */
    @GET("core/v5.2/blackout/policies/{contentProvider}/range.json")
    @Headers("Content-Type:application/json")
    fun getBlackoutPoliciesForContentProvider(@Header("x-app-options") carrierProductVersion: String,
                                              @Path("contentProvider") contentProvider: String,
                                              @Query("network") network: String,
                                              @Query("distAreaCallSign") distAreaCallSign: String,
                                              @Query("start") start: String,
                                              @Query("end") end: String,
                                              @Query("zip") zip: String): Observable2<List<Any>>
}
