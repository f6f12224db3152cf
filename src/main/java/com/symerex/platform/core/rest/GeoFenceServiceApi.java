package com.symerex.platform.core.rest;

import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;

import rx.Observable;

/**
 * Client specification for Geo Fence.
 *
 */
public interface GeoFenceServiceApi {

    /**
     * Checks if the client is within the geo-fenced region.
     * @return {@link Observable} of type {@link Void} that wraps the result
     */
	@HEAD("core/v5/location/{carrierproductversion}/geofence.json")
	@Headers("Content-Type:application/json")
	Observable<Void> isGeoFenced(      );

    /**
     * Checks if the client is within the geo-fenced region.
     * @return {@link Observable} of type {@link Void} that wraps the result
     */
	@HEAD("core/v5/location/{carrierproductversion}/geofence.json")
	@Headers("Content-Type:application/json")
	Observable<Void> isGeoFenced(@Header("x-app-options") String appOptionsparam     );
	
}
