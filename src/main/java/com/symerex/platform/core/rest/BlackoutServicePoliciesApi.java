package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.RangeBlackoutPolicy;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Client specification for the Blackout Policies
 *
 */
public interface BlackoutServicePoliciesApi {

    /**
     * Gets blackout policies
     * 
     * @param callSign
     * @param timestamp
     * @param zip
     * @param deviceType
     * @return {@link Observable} of type {@link List} that wraps the result
     */
	@GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}.json")
	@Headers("Content-Type:application/json")
	Observable<List<Object>> getBlackoutPolicies(
			@Path("call_sign") String callSign,
			@Query("timestamp") String timestamp,
			@Query("zip") String zip,
			@Query("device_type") String deviceType
    );
	
    /**
     * Gets blackout policies
     * 
     * @param callSign
     * @param timestamp
     * @param zip
     * @param deviceType
     * @return {@link Observable} of type {@link List} that wraps the result
     */
	@GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}.json")
	@Headers("Content-Type:application/json")
	Observable<List<Object>> getBlackoutPolicies(
			@Header("x-app-options") String appOptionsparam,
			@Path("call_sign") String callSign,
			@Query("timestamp") String timestamp,
			@Query("zip") String zip,
			@Query("device_type") String deviceType
    );
	
    /**
     * Gets blackout policies for a range
     * 
     * @param callSign
     * @param start
     * @param end
     * @param zip
     * @param deviceType
     * @return {@link Observable} of a list of {@link RangeBlackoutPolicy} that wraps the result
     */
	@GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}/range.json")
	@Headers("Content-Type:application/json")
	Observable<List<RangeBlackoutPolicy>> getBlackoutPoliciesForRange(
			@Path("call_sign") String callSign,
			@Query("start") String start,
			@Query("end") String end,
			@Query("zip") String zip,
			@Query("device_type") String deviceType
    );
	
    /**
     * Gets blackout policies for a range
     * 
     * @param callSign
     * @param start
     * @param end
     * @param zip
     * @param deviceType
     * @return {@link Observable} of a list of {@link RangeBlackoutPolicy} that wraps the result
     */
	@GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}/range.json")
	@Headers("Content-Type:application/json")
	Observable<List<RangeBlackoutPolicy>> getBlackoutPoliciesForRange(
			@Header("x-app-options") String appOptionsparam,
			@Path("call_sign") String callSign,
			@Query("start") String start,
			@Query("end") String end,
			@Query("zip") String zip,
			@Query("device_type") String deviceType
    );
	
    /**
     * Gets blackout policies for a content provider.
     * 
     * @param contentProvider
     * @param network
     * @param distAreaCallSign
     * @param start
     * @param end
     * @param zip
     * @return {@link Observable} of type {@link List} that wraps the result
     */
	@GET("core/v5.2/blackout/policies/{contentProvider}/range.json")
	@Headers("Content-Type:application/json")
	Observable<List<Object>> getBlackoutPoliciesForContentProvider(
			@Path("contentProvider") String contentProvider,
			@Query("network") String network,
			@Query("distAreaCallSign") String distAreaCallSign,
			@Query("start") String start,
			@Query("end") String end,
			@Query("zip") String zip
    );
	
    /**
     * Gets blackout policies for a content provider
     * @param contentProvider
     * @param network
     * @param distAreaCallSign
     * @param start
     * @param end
     * @param zip
     * @return {@link Observable} of type {@link List} that wraps the result
     */
	@GET("core/v5.2/blackout/policies/{contentProvider}/range.json")
	@Headers("Content-Type:application/json")
	Observable<List<Object>> getBlackoutPoliciesForContentProvider(
			@Header("x-app-options") String appOptionsparam,
			@Path("contentProvider") String contentProvider,
			@Query("network") String network,
			@Query("distAreaCallSign") String distAreaCallSign,
			@Query("start") String start,
			@Query("end") String end,
			@Query("zip") String zip
    );
	
    /**
     * Remove a blackout policy
     * 
     * @param channel
     * @param blackoutPolicyId
     * @return {@link Observable} of type {@link Void}
     */
	@PUT("core/v5.2/blackout/policies/{channel}/remove.json")
	@Headers("Content-Type:application/json")
	Observable<Void> removeBlackoutPolicy(
			@Path("channel") String channel,
			@Query("_id") Object blackoutPolicyId
    );
	
    /**
     * Remove a blackout policy
     * 
     * @param channel
     * @param blackoutPolicyId
     * @return {@link Observable} of type {@link Void}
     */
	@PUT("core/v5.2/blackout/policies/{channel}/remove.json")
	@Headers("Content-Type:application/json")
	Observable<Void> removeBlackoutPolicy(
			@Header("x-app-options") String appOptionsparam,
			@Path("channel") String channel,
			@Query("_id") Object blackoutPolicyId
    );
}
