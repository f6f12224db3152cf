package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.PresenceEvent;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Client specification for the Device Presence
 *
 */
public interface DevicePresenceApi {
	
    /**
     * Saves the presence event
     * @param presenceEvent
     * @return {@link Observable} of type {@link Void} that wraps the result
     */
	@POST("core/v5/presence/{carrierproductversion}/presence-events.json")
	@Headers("Content-Type:application/json")
	Observable<Void> savePresenceEvent(
			@Query("updated_by") String updatedBy,
			@Body PresenceEvent presenceEvent,
			@Query("ts") Long ts,
	        @Query("signature") String signature
			);
	
    /**
     * Saves the presence event
     * @param presenceEvent
     * @return {@link Observable} of type {@link Void} that wraps the result
     */
	@POST("core/v5/presence/{carrierproductversion}/presence-events.json")
	@Headers("Content-Type:application/json")
	Observable<Void> savePresenceEvent(
			@Header("x-app-options") String appOptionsparam,
			@Query("updated_by") String updatedBy,
			@Body PresenceEvent presenceEvent,
			@Query("ts") Long ts,
	        @Query("signature") String signature
			);
	
    /**
     * Get list of connected devices for a profile
     * @param profileId profile_id
     * @param auth authorization header
     * @return {@link Observable} of type {@link Object} that wraps the result
     */
	@GET("core/v5/presence/{carrierproductversion}/profile/{profile_id}/connected-devices.json")
	@Headers("Content-Type:application/json")
	Observable<Object> getConnectedDevices(
			@Path("profile_id") String profileId,
			@Header("Authorization") String auth
    );
	
	/**
     * Get list of connected devices for a profile
     * @param profileId profile_id
     * @param auth authorization header
     * @return {@link Observable} of type {@link Object} that wraps the result
     */
	@GET("core/v5/presence/{carrierproductversion}/profile/{profile_id}/connected-devices.json")
	@Headers("Content-Type:application/json")
	Observable<Object> getConnectedDevices(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profileId,
			@Header("Authorization") String auth
    );

}
