package com.symerex.client.rest

import io.reactivex.rxjava3.core.Completable
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Headers

/**
 * Interface used to query the Geofence endpoint.
 */
interface GeoFenceServiceApi {

    /**
     * Checks whether the device is geofenced.
     */
    @HEAD("core/v5/location/{carrierproductversion}/geofence.json")
    @Headers("Content-Type:application/json")
    fun isGeoFenced(): Completable

    /**
     * Checks whether the device is geofenced.
     */
    @HEAD("core/v5/location/{carrierproductversion}/geofence.json")
    @Headers("Content-Type:application/json")
    fun isGeoFenced(@Header("x-app-options") carrierProductVersion: String): Completable
}
